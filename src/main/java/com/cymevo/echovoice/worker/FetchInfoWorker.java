/*
 * doWork delegates to the application's fetchInfo and reports success whatever happened, so
 * WorkManager schedules no retry. Any failure of the fetch must be handled inside fetchInfo.
 */
package com.cymevo.echovoice.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cymevo.echovoice.MainApplication;

/**
 * Periodic work that asks the account app for this app's SN.
 */
public class FetchInfoWorker extends Worker {
    public FetchInfoWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        ((MainApplication) getApplicationContext()).fetchInfo();
        return Result.success();
    }
}
