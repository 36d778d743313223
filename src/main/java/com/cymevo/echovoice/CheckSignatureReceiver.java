/*
 * Handles the local broadcast that carries MainActivity's package signature result. On a pass it
 * asks MainApplication to post its fetch, then hands the package name, stored sn and secret key to
 * a JniWrapper native call. On a failure it shows the cracked_hint error toast. Either way the
 * receiver removes itself after the first result.
 */
package com.cymevo.echovoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.toast.Toaster;

import com.cymevo.echonative.JniWrapper;

import util.log.Logger;

class CheckSignatureReceiver extends BroadcastReceiver
{
    final MainActivity activity;
    final LocalBroadcastManager manager;

    CheckSignatureReceiver(final MainActivity act, final LocalBroadcastManager mgr)
    {
        super();
        this.activity = act;
        this.manager = mgr;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // A missing extra counts as a failed check.
        final boolean pass = intent.getBooleanExtra("PackageSignature", false);
        Logger.info("[onReceive] checkSignature result:%b", pass);

        if (pass)
        {
            ((MainApplication) this.activity.getApplication()).postFetch();

            final String sn = this.activity.config.getSn();
            final String secretKey = this.activity.config.getSecretKey();
            // Only whether the secret key is null is logged, never its value.
            Logger.info("[onReceive] 验证 sn:" + sn + ", secretKey:" +
                    (secretKey == null ? "null" : "***"));
            JniWrapper.JW57C2FBDCC39E9099C2FC9BD1997A6A04(
                    this.activity.getPackageName(), sn, secretKey
            );
        }
        else
        {
            Toaster.showError(this.activity, this.activity.getString(R.string.cracked_hint));
        }

        // The receiver unregisters after handling one broadcast, so later signature results are
        // not seen by this instance.
        this.manager.unregisterReceiver(this);
    }
}
