/*
 * Settings screen for the voice engine: binds the preference views, stores their values in the
 * shared VoicePrefs, and gates the sample-speech action on a license flag and a serial. onCreate
 * wires up a prefs listener, an observer on the system default TTS engine, a permission-protected
 * serial receiver and a local license receiver. onDestroy unregisters each of these, so the two
 * methods must stay paired. setupPreferences creates an EchoVoice client whose successful init
 * checks whether this package is the default engine, and it runs the signature check both at once
 * and again after one second. Received serials are passed on to MainApplication.
 */
package com.cymevo.echovoice;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import app.toast.Toaster;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.cymevo.echonative.JniWrapper;
import com.cymevo.echovoice.client.EchoVoice;
import com.cymevo.echovoice.preference.PreferenceInputModule;
import com.yarolegovich.mp.MaterialPreferenceScreen;
import com.yarolegovich.mp.MaterialStandardPreference;

import util.log.Logger;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, SnReceiver.SnListener{

	@BindView(R.id.main_toolbar)
	Toolbar mMainToolbar;

	@BindView(R.id.preference_screen)
	MaterialPreferenceScreen mMaterialPreferenceScreen;

	@BindView(R.id.launch_tts)
	MaterialStandardPreference mLaunchTtsPref;

	@BindView(R.id.tts_sample)
	MaterialStandardPreference mTtsSamplePref;

	@BindView(R.id.purchase)
	MaterialStandardPreference mPurchasePref;

	/**
	 * Assigned nowhere in this class; it is read through isLicensed, which notifyLicenseChanged
	 * uses to show or hide the purchase entry.
	 */
	boolean licensed = false;
	VoicePrefs config;

	private final SnReceiver snReceiver = new SnReceiver(this);
	EchoVoice voice = null;

	private final BroadcastReceiver licenseReceiver = new LicenseReceiver(this);

	/**
	 * Main-thread handler shared by the settings observer and the delayed signature check.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ContentObserver ttsSynthObserver = new SettingsObserver(this, mHandler);
	private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PrefChangeListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ButterKnife.bind(this);

		setupToolbar();
		final MainApplication application = (MainApplication)getApplicationContext();
		config = application.getSettings();
		config.registerListener(prefListener);
		mMaterialPreferenceScreen.setStorageModule(config);
		mMaterialPreferenceScreen.setUserInputModule(new PreferenceInputModule(this));

		// Watches only the default-synth setting itself, not descendant URIs.
		final Uri ttsUri = Settings.Secure.getUriFor(Settings.Secure.TTS_DEFAULT_SYNTH);
		getContentResolver().registerContentObserver(ttsUri, false, ttsSynthObserver);

		// Only senders holding the named permission can deliver broadcasts to this receiver.
		registerReceiver(snReceiver, snReceiver.createFilter(),
				"com.cymevo.echoaccount.SECURITY", null);

		Logger.info("[onCreate] REGISTER RECEIVER");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(licenseReceiver, JniWrapper.JW665F32D92A8920C4CF07DECD1D72AE65());
		setupPreferences();
	}

	private void setupPreferences() {
		// Init callback: the default-engine warning is checked only when the client initialised
		// successfully.
		voice = new EchoVoice(this, i -> {
			if(i == TextToSpeech.SUCCESS) {
				checkDefaultTts();
			}
		});
		// Runs checkSignature again one second later, in addition to the direct call at the end of
		// this method; each call registers a new receiver.
		mHandler.postDelayed(() -> {
			checkSignature();
		}, 1000);
		mLaunchTtsPref.setOnClickListener(view -> {
			final Intent intent = new Intent();
			intent.setAction(Settings.ACTION_VOICE_INPUT_SETTINGS);
			startActivity(intent);
		});

		// Speaks the sample only when a valid serial is held; otherwise the click does nothing and
		// shows no message.
		mTtsSamplePref.setOnClickListener(view -> {
			if(hasValidSn()) {
				final String text = getString(R.string.tts_sample_text);
				if(voice != null){
					voice.speak(text);
				} else {
					Toaster.showWarning(this, "TTS 尚未初始化完成!");
				}
			}
		});

	    mPurchasePref.setOnClickListener(this);
	    checkSignature();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shuts the speech client down and nulls it before the receivers are unregistered.
		if(voice != null) {
			voice.shutdown();
			voice = null;
		}
		unregisterReceiver(snReceiver);
		Logger.info("[onDestroy] UNREGISTER RECEIVER");
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(licenseReceiver);
        getContentResolver().unregisterContentObserver(ttsSynthObserver);
        config.unregisterListener(prefListener);
	}

	/**
	 * Registers a fresh CheckSignatureReceiver on the local broadcast manager before calling into
	 * JniWrapper, so the receiver is already in place when the native call runs.
	 */
	private void checkSignature() {
		Logger.info("[checkSignature] Enter");
		final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
		final BroadcastReceiver receiver = new CheckSignatureReceiver(this, localBroadcastManager);
		localBroadcastManager.registerReceiver(receiver, JniWrapper.JW446727034D21A82BE045FC7F115D71B5());
		JniWrapper.JW0776A920F784A146744E8C546551977A();
		Logger.info("[checkSignature] Exit");
	}

    /**
     * Compares this package name with the secure default-synth setting; an unset (null) setting
     * also counts as different, so the warning appears then too.
     */
    final void checkDefaultTts() {
        final String ttsSynth = Settings.Secure.getString(getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH);
        if (!TextUtils.equals(getPackageName(), ttsSynth)) {
            Toaster.showWarning(this, "注意系统TTS没有选择回声语音作为默认语音库!");
        }
    }

	/**
	 * May be called off the main thread, so view and toast changes are posted to the UI thread.
	 * When licensed, the purchase entry is hidden; otherwise it is shown along with a warning.
	 */
	final void notifyLicenseChanged() {
		Logger.info("[notifyLicenseChanged]Enter");
	    runOnUiThread(() -> {
	        if(isLicensed()) {
	            mPurchasePref.setVisibility(View.GONE);
	        } else {
	            mPurchasePref.setVisibility(View.VISIBLE);
	            Toaster.showWarning(MainActivity.this, getString(R.string.empty_license_key));
	        }
	    });
	}

	private void setupToolbar() {
		mMainToolbar.setTitle(R.string.app_name);
		setSupportActionBar(mMainToolbar);

		// A missing package info only leaves the subtitle unset.
		try {
			final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mMainToolbar.setSubtitle(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}


	public boolean isLicensed() {
		return licensed;
	}

	/**
	 * Requires both the license flag and a stored serial of exactly 152 characters.
	 */
	public boolean hasValidSn() {
		return isLicensed() && config.getSn().length() == 152;
	}

	@Override
	public void onClick(View view) {
		// Opens the account app's launch intent only when no valid serial is held; otherwise the
		// click is ignored.
		if(!hasValidSn()) {
			String pkgName = "com.cymevo.echoaccount";
			Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
			startActivity(intent);
		}
	}

	/**
	 * Forwards credentials from the serial broadcast to the application, which stores and applies
	 * them.
	 */
	@Override
	public void onSnReceived(String sn, String key, int keyType) {
		final MainApplication app = (MainApplication) getApplicationContext();
		app.onCredentialsReceived(sn, key, keyType);
	}
}
