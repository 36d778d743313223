/*
 * doWork hands fixed values to the application's onCredentialsReceived and always reports success,
 * so WorkManager does not retry it. What ends up stored is decided by onCredentialsReceived.
 */
package com.cymevo.echovoice.worker;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cymevo.echovoice.MainApplication;

/**
 * Ends a trial: the stored sn, key and key type are cleared.
 */
public class ExpiredWorker extends Worker {
    public ExpiredWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        ((MainApplication) getApplicationContext()).onCredentialsReceived("", "", 0);
        return Result.success();
    }
}
