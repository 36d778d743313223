/*
 * One-shot receiver for a signature check result. When "PackageSignature" is true, it asks the
 * application to fetch and passes the package name, stored sn and secret key to native code.
 * Otherwise, it posts CrackedHintRunnable to the service's main handler.
 */
package com.cymevo.echovoice.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cymevo.echonative.JniWrapper;
import com.cymevo.echovoice.MainApplication;

class SignatureCheckReceiver extends BroadcastReceiver {
    final EchoTtsService service;
    final MainApplication application;
    final LocalBroadcastManager localBroadcastManager;

    SignatureCheckReceiver(EchoTtsService service, MainApplication application, LocalBroadcastManager localBroadcastManager) {
        this.service = service;
        this.application = application;
        this.localBroadcastManager = localBroadcastManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean match = intent.getBooleanExtra("PackageSignature", false);
        if (match) {
            application.postFetch();
            String sn = service.voiceSettings.getSn(),
                    sk = service.voiceSettings.getSecretKey();
            JniWrapper.JW57C2FBDCC39E9099C2FC9BD1997A6A04(service.getPackageName(), sn, sk);
        } else {
            service.mainHandler.post(new CrackedHintRunnable(this));
        }
        // Runs on both branches, so only the first broadcast is ever handled.
        localBroadcastManager.unregisterReceiver(this);
    }
}
