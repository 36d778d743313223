/*
 * Text-to-speech engine service. onCreate stores a static instance, loads settings, registers the
 * security and state receivers, loads the default language, and starts the signature and license
 * checks; the state receiver later updates the licensed flag. onSynthesizeText normalizes the text
 * and, outside the trial window, adds a random prefix and caps speed at 60. It then splits the
 * text into pieces of at most 256 characters, wraps each piece in markup tags, and passes them one
 * at a time to a native call that writes 16 kHz mono 16-bit PCM through the framework callback.
 * onStop, running on another thread, sets the shared stopped flag, which ends that loop with an
 * error.
 */
package com.cymevo.echovoice.tts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeechService;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.speech.SpeechText;
import com.cymevo.echonative.EchoSynthesisCallback;
import com.cymevo.echonative.JniWrapper;
import com.cymevo.echovoice.EchoServiceCallbacks;
import com.cymevo.echovoice.PrefUtils;
import com.cymevo.echovoice.SnReceiver;
import com.cymevo.echovoice.VoicePrefs;
import com.cymevo.echovoice.MainApplication;

import java.util.List;

import util.log.Logger;

@SuppressWarnings("WeakerAccess")
public class EchoTtsService extends TextToSpeechService implements EchoServiceCallbacks, SnReceiver.SnListener {

	/**
	 * onLoadLanguage overwrites all three fields with whatever values it receives, without
	 * checking them against LANGUAGES.
	 */
	private String languageCode = LANGUAGES[0];
	private String countryCode = "CHN";
	private String variant = "";

	public static final String[] LANGUAGES = new String[]{"zho", "eng"};

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no service is
	 * alive.
	 */
	private static EchoTtsService instance = null;

	public static EchoTtsService getInstance() {
		return instance;
	}

	VoicePrefs voiceSettings;
	private boolean stopped = false;
	/**
	 * Volatile because ServiceFlagReceiver writes this flag while the synthesis thread reads it in
	 * isWithinTrial.
	 */
	volatile boolean licensed = false;

	/**
	 * Main-looper handler used for the delayed license check and for the error toast posted by
	 * SignatureCheckReceiver.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	private void registerSignatureReceiver() {
		MainApplication application = (MainApplication) getApplication();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(application.getAppContext());
		SignatureCheckReceiver signatureReceiver = new SignatureCheckReceiver(this, application, localBroadcastManager);
		// This receiver unregisters itself after handling its first broadcast.
		localBroadcastManager.registerReceiver(signatureReceiver, JniWrapper.JW446727034D21A82BE045FC7F115D71B5());
		JniWrapper.JW0776A920F784A146744E8C546551977A();
	}

	// Licensed, or within the first five minutes after boot.
	private boolean isWithinTrial() {
		if (licensed) {
			return true;
		} else {
			return SystemClock.elapsedRealtime() < 300000L;
		}
	}

	/**
	 * Synchronized with setStopped so the synthesis loop sees a stop made by onStop on another
	 * thread.
	 */
	public synchronized boolean isStopped() {
		return stopped;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		PrefUtils.migratePreferences(this);
		final MainApplication application = (MainApplication) getApplication();
		final Context appContext = application.getAppContext();
		EchoTtsService.this.voiceSettings = application.getSettings();
		// Only senders that hold the given permission can deliver broadcasts to securityReceiver.
		registerReceiver(securityReceiver, securityReceiver.createFilter(), "com.cymevo.echoaccount.SECURITY", null);
		LocalBroadcastManager.getInstance(appContext).registerReceiver(stateReceiver, JniWrapper.JW665F32D92A8920C4CF07DECD1D72AE65());
		onLoadLanguage(languageCode, countryCode, variant);
		registerSignatureReceiver();
		scheduleLicenseCheck();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(securityReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
		instance = null;
	}

	@Override
	protected String[] onGetLanguage() {
		return new String[]{languageCode, countryCode, variant};
	}

	@Override
	protected int onIsLanguageAvailable(String lang, String country, String variant) {
		// Only the language is compared, so "eng" with any country or variant is reported as
		// LANG_AVAILABLE.
		for (String l : LANGUAGES) {
			if (TextUtils.equals(l, lang)) {
				return TextToSpeech.LANG_AVAILABLE;
			}
		}
		return TextToSpeech.LANG_NOT_SUPPORTED;
	}

	@Override
	protected int onLoadLanguage(String lang, String country, String variant) {
		languageCode = lang;
		countryCode = country;
		// The this qualifier is needed because the parameter shadows the field.
		this.variant = variant;
		return TextToSpeech.LANG_AVAILABLE;
	}

	/**
	 * Called while onSynthesizeText may be blocked in a native call. The stopped flag ends the loop
	 * once the current piece returns.
	 */
	@Override
	protected void onStop() {
		Logger.info("[onSynthesizeText]onStop: Thread = %s", Thread.currentThread().getName());
		setStopped(true);
		JniWrapper.JWD71B0A38F683840E82639A3681AE1CA4();
		Logger.info("[onSynthesizeText]onStop =============");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onSynthesizeText(SynthesisRequest request, SynthesisCallback callback) {
		Logger.debug("onSynthesizeText:  ============= Enter");
		// Cleared before the text is prepared, so a stop from the previous request does not abort
		// this one and a stop that comes meanwhile is kept.
		setStopped(false);
		String text;
		// getCharSequenceText is used from Lollipop on; older releases provide only getText.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			text = request.getCharSequenceText().toString();
		} else {
			text = request.getText();
		}
		Logger.debug("onSynthesizeText:text=%s", text);
		text = preprocessText(text);
		Bundle bundle = request.getParams();
		// Evaluated once per request, so a license change during synthesis does not affect the
		// pieces already being spoken.
		boolean willDegrade = !isWithinTrial();
		if (willDegrade) {
			text = SpeechText.withRandomPrefix(text);
		}
		Logger.info("[onSynthesizeText]final text:%s!", text);
		List<String> partsToSynth = SpeechText.splitText(text, 256);
		// A "voice_name" value in the request params overrides the stored voice.
		int voiceName = bundle.getInt("voice_name", voiceSettings.getVoiceName());
		Logger.info("onSynthesizeText real voiceName:%d", voiceName);
		String voiceTags = voiceSettings.buildSummarySuffix(voiceName);
		String tagSpeed;
		int speed = voiceSettings.getSpeechSpeed();
		// Example: at stored speed 75, a degraded request uses 60 and "[s6]", while a licensed
		// request keeps 75 and speedTag gives "[s7]".
		if (willDegrade && speed > 60) {
			speed = 60;
			tagSpeed = "[s6]";
		} else {
			tagSpeed = speedTag(speed);
		}
		Logger.info("onSynthesizeText real speed:%d", speed);
		int englishVoice = voiceSettings.getEnglishVoiceName();
		// With an English voice set and an English speed of 5, this gives "[s5]"; with no English
		// voice it is empty.
		String englishSpeed = englishVoice != 0 ? "[s" + voiceSettings.getEnglishSpeed() + "]" : "";
		int volume = SpeechText.scaleValue(voiceSettings.getSpeechVolume());
		// A scaled volume of 0 is raised to 1.
		volume = volume != 0 ? volume : 1;
		Logger.info("onSynthesizeText real volume:%d", volume);
		int pitch = SpeechText.scaleValue(voiceSettings.getPitch());
		Logger.info("onSynthesizeText real pitch:%d", pitch);
		// Declares the audio format before any piece is synthesized, since the bridge writes audio
		// into this callback.
		callback.start(16000, AudioFormat.ENCODING_PCM_16BIT, 1);
		boolean isHanan = englishVoice != 0 && (voiceName == 3 || voiceName == 54 || voiceName == 55);
		boolean readTel = voiceSettings.getReadDigit() == 0;
		EchoSynthesisCallback bridge = new EchoSynthesisCallback(callback);
		boolean success = true;
		for (String part : partsToSynth) {
			String processed = applyMarkup(voiceTags, part, isHanan, tagSpeed, englishSpeed, readTel);
			Logger.debug("onSynthesizeText ============= Before : %s", processed);
			int result = JniWrapper.JW493A2C566435FA9AF97EF1D57A7FD589(processed, bridge, speed, volume, pitch);
			Logger.debug("onSynthesizeText  =============After : %s", processed);
			// The first nonzero native result or a stop ends the loop, skips the remaining pieces,
			// and reports error instead of done.
			if (result != 0 || isStopped()) {
				Logger.debug("onSynthesizeText %s result %d", part, result);
				success = false;
				break;
			}
		}

		if (success) {
			Logger.debug("onSynthesizeText success ");
			callback.done();
		} else {
			callback.error();
		}
		Logger.info("[onSynthesizeText]Exit:text:%s", text);
	}

	public synchronized void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * Example: "你好 [s5] 5 元" loses the bracket tag, then the spaces after "好", then the space
	 * between "5" and "元", giving "你好5元"; a "G" that follows no letter or digit and precedes three
	 * digits becomes "g".
	 */
	public static String preprocessText(String text) {
		Logger.info("[preGlobalHandle]origin text:%s", text);
		text = text.replaceAll("[［\\[][ 　]*[c-z\\uFF41-\\uFF5A][0-9\\uFF10-\\uFF19]{0,2}[ 　]*[］\\]]", "")
				.replaceAll("¥", "￥").replaceAll("(?<![A-Za-z0-9])G(?=\\d{3})", "g")
				.replaceAll("(?<![A-Za-z0-9]) +", "")
				.replaceAll("(?<=[0-9]) +(?![0-9])", "");
		Logger.info("[preGlobalHandle] result text:%s", text);
		return text;
	}

	/**
	 * 80 and above give "[s8]"; otherwise the tens digit is used, so 45 gives "[s4]".
	 */
	public static String speedTag(int speed) {
		return speed >= 80 ? "[s8]" : "[s" + (speed / 10) + "]";
	}

	/**
	 * voiceTags is prepended last so the letter-wrapping step cannot alter its contents. With
	 * English tag "[s5]" and speed tag "[s4]", "hi" becomes "[g2][s5]hi[g1][s4]".
	 */
	public static String applyMarkup(String voiceTags, String text, boolean isHanan, String tagSpeed, String tagEnglish, boolean readTel) {
		String processed = text;
		if (isHanan) {
			String englishTag = "[g2]" + tagEnglish, synthTag = "[g1]" + tagSpeed;
			processed = processed.replaceAll("([A-Za-z]+)", englishTag + "$1" + synthTag);
		}
		if (readTel) {
			// Wraps runs of eight or more digits, phone-shaped numbers, and an 18-character
			// pattern with a date-shaped middle and a final digit or X in "[n1]" and "[n0]".
			processed = processed.replaceAll("(\\d{8,}|(\\+\\d{2})? ?(1[3,4,5,7,8][0-9]|0[0-9]{2,3})[ \\-]?\\d{3,4} ?\\d{3,4}|[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx])", "[n1]$1[n0]");
			Logger.info("after replace tel:%s", processed);
		}
		// Fixed word rewrites, which either insert "[=...]" reading tags or swap in another
		// character.
		processed = processed.replaceAll("单选", "单[=dan1]选")
				.replaceAll("单于", "单[=chan2]于").replaceAll("接单", "接丹").replaceAll("地铁", "帝铁")
				.replaceAll("解锁", "节锁").replaceAll("相机按钮", "向机按钮")
				.replaceAll("之行", "之行[=xing2]").replaceAll("葫芦", "葫芦[=lu5]");
		// A run of these punctuation marks collapses to a single "[p10]", so "好。。" becomes
		// "好[p10]".
		processed = processed.replaceAll("[。？！，、；：“”‘'（）《》〈〉【】『』「」﹃﹄〔〕…—～﹏]+", "[p10]");
		// An ASCII comma becomes "[p10]" unless it sits between two digits, so "1,000" is kept.
		processed = processed.replaceAll("(?<=\\D),|,(?=\\D)", "[p10]");
		processed = processed + "[p60]";
		return voiceTags + processed;
	}

	@Override
	public void scheduleLicenseCheck() {
		MainApplication application = (MainApplication) getApplication();
		application.scheduleDelayed();
		// The first LicenseCheckRunnable runs on the main thread 5000 ms after scheduling.
		mainHandler.postDelayed(new LicenseCheckRunnable(this), 5000L);
	}

	/**
	 * Passes received credentials straight to the application.
	 */
	@Override
	public void onSnReceived(String sn, String key, int keyType) {
		((MainApplication) getApplicationContext()).onCredentialsReceived(sn, key, keyType);
	}

	@Override
	public void onLicenseCheckDone() {
	}

	/**
	 * Both receivers are created with the service object, before onCreate registers them.
	 */
	private final SnReceiver securityReceiver = new SnReceiver(this);

	private final BroadcastReceiver stateReceiver = new ServiceFlagReceiver(this);
}
