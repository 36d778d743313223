/*
 * Copies the "PackageSN" boolean extra into the service's licensed flag, using false when the
 * extra is absent; isWithinTrial reads that flag.
 */
package com.cymevo.echovoice.tts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ServiceFlagReceiver extends BroadcastReceiver {
    final EchoTtsService service;

    ServiceFlagReceiver(EchoTtsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean licensed = intent.getBooleanExtra("PackageSN", false);
        service.licensed = licensed;
    }
}
