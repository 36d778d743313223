/*
 * Click handler that plays the tts_sample_text string through MainActivity's voice, using the
 * volume, speed, pitch and style currently in its config.
 */
package com.cymevo.echovoice;

import android.view.View;

import util.log.Logger;

class SampleClickListener implements View.OnClickListener
{
    final MainActivity activity;

    SampleClickListener(final MainActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(final View v)
    {
        // While voice is still null, a click does nothing.
        if (this.activity.voice == null)
        {
            return;
        }

        final int volume = this.activity.config.getSpeechVolume();
        final int speed = this.activity.config.getSpeechSpeed();
        final int pitch = this.activity.config.getPitch();
        final int style = this.activity.config.getSpeakStyle();

        final String utt = this.activity.getString(R.string.tts_sample_text);

        Logger.info("收听示例开始播放:%s", utt);

        // Every sample request uses queue mode 0 and the fixed id EchoVoioceSample, spelled
        // exactly as here.
        this.activity.voice.speak(utt, 0, "EchoVoioceSample", true, volume, speed, pitch, style);
    }
}
