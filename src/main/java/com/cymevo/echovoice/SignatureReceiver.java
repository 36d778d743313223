/*
 * One-shot receiver for the package signature result on the service side. A pass makes
 * MainApplication post its fetch, a failure does nothing more, and in both cases the receiver
 * unregisters itself from the local broadcast manager.
 */
package com.cymevo.echovoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import util.log.Logger;

class SignatureReceiver extends BroadcastReceiver
{
    final EchoVoiceService service;
    final MainApplication application;
    final LocalBroadcastManager manager;

    SignatureReceiver(final EchoVoiceService svc, final MainApplication app, final LocalBroadcastManager mgr)
    {
        super();
        this.service = svc;
        this.application = app;
        this.manager = mgr;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // A missing extra is treated as a failed check.
        final boolean pass = intent.getBooleanExtra("PackageSignature", false);
        Logger.info("[onReceive]:   APK 签名 验证:" + pass);

        if (pass)
        {
            this.application.postFetch();
        }

        this.manager.unregisterReceiver(this);
    }
}
