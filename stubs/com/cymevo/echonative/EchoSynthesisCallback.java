/*
 * Stand-in for the native engine's audio bridge (see JniWrapper): it passes the engine's PCM on
 * to the synthesis callback of the system TTS or to the speaking service's AudioCallback.
 */
package com.cymevo.echonative;

import android.speech.tts.SynthesisCallback;

import com.cymevo.echovoice.AudioCallback;

public class EchoSynthesisCallback {
    private final SynthesisCallback synthesisCallback;
    private final AudioCallback audioCallback;

    public EchoSynthesisCallback(SynthesisCallback callback) {
        this.synthesisCallback = callback;
        this.audioCallback = null;
    }

    public EchoSynthesisCallback(AudioCallback callback) {
        this.synthesisCallback = null;
        this.audioCallback = callback;
    }

    /** Returns 0, or the callback's error. A SynthesisCallback takes at most getMaxBufferSize a call. */
    int audioAvailable(byte[] audio, int length) {
        if (audioCallback != null) {
            return audioCallback.audioAvailable(audio, 0, length);
        }
        final int max = synthesisCallback.getMaxBufferSize();
        for (int offset = 0; offset < length; offset += max) {
            final int result = synthesisCallback.audioAvailable(audio, offset, Math.min(max, length - offset));
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
