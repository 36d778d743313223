/*
 * Init listener for MainActivity's TextToSpeech instance that only logs the status.
 * TextToSpeech.SUCCESS is logged at info level, and any other status is logged at debug level as a
 * failure.
 */
package com.cymevo.echovoice;

import android.speech.tts.TextToSpeech;

import util.log.Logger;

class TtsInitListener implements TextToSpeech.OnInitListener
{
    final MainActivity activity;

    TtsInitListener(final MainActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onInit(final int status)
    {
        Logger.info("[initEchoVoice]========== status:%d", status);
        if (status == TextToSpeech.SUCCESS)
        {
            Logger.info("成功初始化回声内置语音服务!");
        }
        else
        {
            Logger.debug("初始化回声内置语音服务失败");
        }
    }
}
