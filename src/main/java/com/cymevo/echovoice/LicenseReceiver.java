/*
 * On a license broadcast, stores the PackageSN extra in MainActivity.licensed and then tells the
 * activity the license state changed.
 */
package com.cymevo.echovoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import util.log.Logger;

class LicenseReceiver extends BroadcastReceiver
{
    final MainActivity activity;

    LicenseReceiver(final MainActivity act)
    {
        super();
        this.activity = act;
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // A missing extra sets licensed to false. The field is written before
        // notifyLicenseChanged, so that call sees the new value.
        this.activity.licensed = intent.getBooleanExtra("PackageSN", false);
        Logger.info("[onReceive] checkLicense result:%b", this.activity.licensed);

        this.activity.notifyLicenseChanged();
    }
}
