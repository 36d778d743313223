/*
 * Stores a received broadcast's PackageSN extra in EchoVoiceService.graceOverride, using false
 * when the extra is absent. Each broadcast overwrites the previous value.
 */
package com.cymevo.echovoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageSnReceiver extends BroadcastReceiver
{
    final EchoVoiceService service;

    PackageSnReceiver(final EchoVoiceService svc)
    {
        super();
        this.service = svc;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        this.service.graceOverride = intent.getBooleanExtra("PackageSN", false);
    }
}
