/*
 * The constructor starts binding at once, and the listener hears the result later from
 * onServiceConnected. Until then, and after a disconnect or shutdown, service is null and speak
 * returns ERROR.
 */
package com.cymevo.echovoice.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;

import java.util.UUID;

/**
 * Client of the voice service: binds it, reports SUCCESS or ERROR to the listener, and speaks
 * under one Binder token, so stop and a flush touch only this client's speech.
 */
public class EchoVoice {
    private final Context context;
    private final TextToSpeech.OnInitListener listener;
    /**
     * One Binder per instance; the service tells this client's requests apart from other clients'
     * requests by it.
     */
    private final IBinder token = new Binder();
    private IEchoVoiceService service = null;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IEchoVoiceService.Stub.asInterface(binder);
            listener.onInit(service != null ? TextToSpeech.SUCCESS : TextToSpeech.ERROR);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A disconnect does not call the listener again; speak just returns ERROR until a new
            // connection sets service.
            service = null;
        }
    };

    public EchoVoice(Context context, TextToSpeech.OnInitListener listener) {
        this.context = context;
        this.listener = listener;
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.cymevo.echovoice", "com.cymevo.echovoice.EchoVoiceService"));
        // When bindService fails, the listener hears ERROR before the constructor returns.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onInit(TextToSpeech.ERROR);
        }
    }

    /**
     * Speaks with the service's own settings, replacing this client's queued speech.
     */
    public int speak(String text) {
        // A fresh random UUID on each call gives every utterance its own id for the callbacks.
        return speak(text, TextToSpeech.QUEUE_FLUSH, UUID.randomUUID().toString(), false, 0, 0, 0, 0);
    }

    /**
     * With withParams, the four values override the service's settings for this utterance;
     * without, an empty bundle leaves them to the service.
     */
    public int speak(String text, int queueMode, String utteranceId, boolean withParams,
                     int volume, int rate, int pitch, int voiceName) {
        if (service == null) {
            return TextToSpeech.ERROR;
        }
        // The keys volume, rate, pitch and voiceName carry the override values as ints.
        final Bundle params = new Bundle();
        if (withParams) {
            params.putInt("volume", volume);
            params.putInt("rate", rate);
            params.putInt("pitch", pitch);
            params.putInt("voiceName", voiceName);
        }
        try {
            return service.speak(text, token, utteranceId, queueMode, params, null);
        } catch (RemoteException e) {
            return TextToSpeech.ERROR;
        }
    }

    public void shutdown() {
        if (service != null) {
            try {
                // Stopping by token ends only this client's speech. A failed remote call is only
                // logged, and shutdown still goes on.
                service.stop(token);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Cleared before unbinding, so a speak after shutdown returns ERROR.
            service = null;
        }
        context.unbindService(connection);
    }
}
