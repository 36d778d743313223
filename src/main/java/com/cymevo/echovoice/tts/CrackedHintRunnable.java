/*
 * Shows an error toast with the cracked_hint string, using the service held by the given
 * SignatureCheckReceiver, which posts this runnable to the main thread.
 */
package com.cymevo.echovoice.tts;

import android.content.Context;

import app.toast.Toaster;
import com.cymevo.echovoice.R;

class CrackedHintRunnable implements Runnable {
    @Override
    public void run() {
        Context context = receiver.service.getApplicationContext();
        String message = receiver.service.getString(R.string.cracked_hint);
        Toaster.showError(context, message);
    }

    CrackedHintRunnable(SignatureCheckReceiver receiver) {
        this.receiver = receiver;
    }

    final SignatureCheckReceiver receiver;
}
