/*
 * Broadcast receiver that calls a listener when the speech-parameter-changed action arrives.
 * createFilter builds the matching IntentFilter for dynamic registration. onReceive rechecks the
 * action and ignores null intents, so the listener fires only for that action.
 */
package com.cymevo.echovoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public final class SpeechParamReceiver extends BroadcastReceiver {
    private final SpeechParamListener listener;

    public interface SpeechParamListener {
        void onSpeechParamChanged();
    }

    public SpeechParamReceiver(SpeechParamListener listener) {
        this.listener = listener;
    }

    public IntentFilter createFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.cymevo.echoaccount.SPEECH_PARAM_CHANGED");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (TextUtils.equals(action, "com.cymevo.echoaccount.SPEECH_PARAM_CHANGED")) {
                listener.onSpeechParamChanged();
            }
        }
    }
}
