/*
 * Click handler that opens the system text-to-speech settings by starting an activity with the
 * com.android.settings.TTS_SETTINGS action.
 */
package com.cymevo.echovoice;

import android.content.Intent;
import android.view.View;

class TtsSettingsClickListener implements View.OnClickListener
{
    final MainActivity activity;

    TtsSettingsClickListener(final MainActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(final View v)
    {
        final Intent intent = new Intent("com.android.settings.TTS_SETTINGS");
        this.activity.startActivity(intent);
    }
}
