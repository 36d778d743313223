/*
 * Manifest-registered receiver that stores serial broadcasts addressed to this package. It drops
 * null intents, other actions, and intents whose packageName extra names another app. It then
 * writes the serial, the key and the key type (0 if absent) to the shared VoicePrefs.
 */
package com.cymevo.echovoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class SNStaticReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null) {
			return;
		}
		if(!TextUtils.equals(intent.getAction(), "com.cymevo.echoaccount.ACTION_BROADCAST_SN")) {
			return;
		}
		final String packageName = intent.getStringExtra("packageName");
		if(!TextUtils.equals(packageName, context.getPackageName())) {
			return;
		}
		final String sn = intent.getStringExtra("sn");
		final String key = intent.getStringExtra("key");
		final int keyType = intent.getIntExtra("keyType", 0);

		final MainApplication application = (MainApplication)context.getApplicationContext();
		VoicePrefs prefs = application.getSettings();
		prefs.setSn(sn);
		prefs.setSecretKey(key);
		prefs.setKeyType(keyType);
	}
}
