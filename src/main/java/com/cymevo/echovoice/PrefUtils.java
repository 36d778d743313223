/*
 * Keeps the app's default preferences in device-protected storage. migratePreferences moves the
 * default file there on API 24 and above, getPreferences opens that storage, and getIntPreference
 * reads integers that are stored as strings.
 */
package com.cymevo.echovoice;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public class PrefUtils {

    public static int getIntPreference(SharedPreferences preferences, Resources resources, int keyResId, int defResId) {
        String str = preferences.getString(resources.getString(keyResId),
                resources.getString(defResId));
        // An empty string reads as 0; text that is not a number throws NumberFormatException.
        return TextUtils.isEmpty(str) ? 0 : Integer.parseInt(str);
    }

    /**
     * Must run before getPreferences so that existing values are moved into device-protected
     * storage rather than left behind.
     */
    public static void migratePreferences(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context ctx = ContextCompat.createDeviceProtectedStorageContext(context);
            if (ctx != null) {
                ctx.moveSharedPreferencesFrom(context,
                        PreferenceManager.getDefaultSharedPreferencesName(context));
            }
        }
    }

    public static SharedPreferences getPreferences(Context context) {
        Context ctx = ContextCompat.createDeviceProtectedStorageContext(context);
        // createDeviceProtectedStorageContext returns null below API 24, so older devices fall
        // back to the ordinary context.
        if (ctx != null) {
            return PreferenceManager.getDefaultSharedPreferences(ctx);
        } else {
            return PreferenceManager.getDefaultSharedPreferences(context);
        }
    }
}
