/*
 * Asks the package manager which packages share the calling uid; when there are any, it defers to
 * the application's settings.
 */
package com.cymevo.echovoice;

import android.content.Context;

/**
 * Rates a speak request by its caller: 3 when the calling uid belongs to no installed package, so
 * the request is ignored; otherwise the stored key type, which applyRateLimit reads.
 */
class TrustChecker {
    int check(Context context, String text, int uid) {
        final String[] packages = context.getPackageManager().getPackagesForUid(uid);
        // getPackagesForUid gives null for a uid with no packages, and an empty array is treated
        // the same way.
        if (packages == null || packages.length == 0) {
            return 3;
        }
        return ((MainApplication) context.getApplicationContext()).getSettings().getKeyType();
    }
}
