/*
 * Reacts to changes in MainActivity's shared preferences. Empty keys and the credential keys are
 * ignored. A speed change warns unlicensed users when it exceeds 60, while voice, pitch, volume
 * and style changes refresh the summaries. For licensed users, every change that gets past the
 * first check is followed by a SPEECH_PARAM_CHANGED broadcast.
 */
package com.cymevo.echovoice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.toast.Toaster;

import util.log.Logger;

class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final MainActivity activity;

    PrefChangeListener(final MainActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
    {
        Logger.info("[onSharedPreferenceChanged]key:%s", key);
        // Changes to sn, secret_key or key_type stop here, so storing credentials never triggers a
        // summary refresh or the broadcast.
        if (TextUtils.isEmpty(key) || TextUtils.equals(key, "sn") || TextUtils.equals(key, "secret_key")
                || TextUtils.equals(key, "key_type")
                )
        {
            return;
        }

        if (TextUtils.equals(key, this.activity.config.speechSpeedKey))
        {
            // Speed is only warned about, not changed. For example, 70 while unlicensed shows the
            // toast but the stored value stays 70, and the summary is not refreshed for speed.
            if (this.activity.config.getSpeechSpeed() > 60 && !this.activity.isLicensed())
            {
                Toaster.showInfo(this.activity, "免费版本语速限制到60！");
            }
        }
        else if (TextUtils.equals(key, this.activity.config.voiceNameKey)
                || TextUtils.equals(key, this.activity.config.speechPitchKey)
                || TextUtils.equals(key, this.activity.config.speechVolumeKey)
                || TextUtils.equals(key, this.activity.config.speakStyleKey)
                )
        {
            this.activity.config.updateSummary();
        }

        // The broadcast also follows a speed change and any key not matched above.
        if (this.activity.isLicensed())
        {
            final Intent intent = new Intent("com.cymevo.echoaccount.SPEECH_PARAM_CHANGED");
            this.activity.sendBroadcast(intent);
        }
    }
}
