/*
 * Content observer that calls MainActivity.checkDefaultTts on every change it observes, with
 * delivery through the given handler.
 */
package com.cymevo.echovoice;

import android.database.ContentObserver;
import android.os.Handler;

class SettingsObserver extends ContentObserver
{
    final MainActivity activity;

    SettingsObserver(final MainActivity act, final Handler hd)
    {
        super(hd);
        this.activity = act;
    }

    @Override
    public void onChange(final boolean selfChange)
    {
        this.activity.checkDefaultTts();
    }
}
