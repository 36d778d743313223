/*
 * Answers a sample-text request immediately by returning the tts_sample_text resource under the
 * "sampleText" extra with result code LANG_AVAILABLE, then finishes without showing any UI.
 */
package com.cymevo.echovoice.tts;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;

import com.cymevo.echovoice.R;

public class EchoTtsGetSampleText extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = getResources();
		String sampleText = res.getString(R.string.tts_sample_text);

		Intent intent = new Intent();
		intent.putExtra("sampleText", sampleText);
		setResult(TextToSpeech.LANG_AVAILABLE, intent);
		finish();
	}
}
