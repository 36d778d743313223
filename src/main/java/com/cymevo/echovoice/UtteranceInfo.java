/*
 * Holds the text of one utterance plus its voice, rate, volume, pitch and mode settings. The text
 * and a copy of the extras are fixed at construction. The int settings start at 0 and change only
 * through package-internal setters, while public getters read them. mode and extras have no
 * getters.
 */
package com.cymevo.echovoice;

import android.os.Bundle;

/**
 * Contains information about the utterance being synthesized.
 */
public final class UtteranceInfo {

    /**
     * The text to be synthesized.
     */
    private final CharSequence text;

    /**
     * Stay 0 until code in the package sets them.
     */
    private int voiceName;
    private int rate;
    private int volume;
    private int pitch;
    private int mode;

    private final Bundle extras;

    public UtteranceInfo(CharSequence text, Bundle extras) {
        this.text = text;
        // Shallow copy of the extras, so later puts on the caller's bundle are not seen here.
        this.extras = new Bundle(extras);
    }

    // -------------------------- Get --------------------------

    /**
     * The text to be synthesized.
     */
    public CharSequence getText() {
        return this.text;
    }

    /**
     * Get the pitch of the utterance.
     *
     * @return pitch setting
     */
    public int getPitch() {
        return this.pitch;
    }

    /**
     * Get the speech rate of the utterance.
     *
     * @return rate setting
     */
    public int getRate() {
        return this.rate;
    }

    /**
     * Get the voice the utterance is spoken in.
     *
     * @return voice name code
     */
    public int getVoiceName() {
        return this.voiceName;
    }

    /**
     * Get the volume of the utterance.
     *
     * @return volume setting
     */
    public int getVolume() {
        return this.volume;
    }

    // -------------------------- Set, for internal use only --------------------------
    void setVolume(int volume) {
        this.volume = volume;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    void setPitch(int pitch) {
        this.pitch = pitch;
    }

    void setRate(int rate) {
        this.rate = rate;
    }

    void setVoiceName(int voiceName) {
        this.voiceName = voiceName;
    }


}
