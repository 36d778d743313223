/*
 * Keeps the Activity it was made with, so an instance holds on to that activity for as long as the
 * instance lives.
 */
package com.cymevo.echovoice.preference;

import android.app.Activity;

import com.yarolegovich.mp.UserInputModule;

/**
 * The preference screen's input module; it asks for input in the given activity.
 */
public class PreferenceInputModule implements UserInputModule {
    private final Activity activity;

    public PreferenceInputModule(Activity activity) {
        this.activity = activity;
    }
}
