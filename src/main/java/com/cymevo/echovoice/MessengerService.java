/*
 * Bound service that answers other processes over a Messenger. Message 1 returns the current
 * speech parameters, and message 2 returns the stored serial, secret key and key type. Each reply
 * goes to the message's replyTo with the same what code, and unknown codes are ignored. Values
 * come from the application's shared VoicePrefs after preferences are migrated in onCreate.
 */
package com.cymevo.echovoice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cymevo.echovoice.client.WeakReferenceHandler;

import util.log.Logger;

public class MessengerService extends Service {

	private final Messenger messenger = new Messenger(new IncomingHandler(this));

	private VoicePrefs settings;

	/**
	 * Handler of incoming messages from clients.
	 */
	private static class IncomingHandler extends WeakReferenceHandler<MessengerService> {
		public IncomingHandler(MessengerService context) {
			super(context);
		}

		/**
		 * Clients must set replyTo, because both replies are sent there.
		 */
		@Override
		protected void handleMessage(Message msg, MessengerService service) {
			switch (msg.what) {
				case 1:
					Logger.info("------ REV MSG_GET_SPEECH_PARAM");
					service.handleGetSpeechParam(msg.replyTo);
					break;
				case 2:
					Logger.info("------ REV MSG_GET_SN_INFO");
					service.handleGetSnInfo(msg.replyTo);
					break;
				default:
			}
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Migration runs before settings are fetched, so replies see the migrated values.
		PrefUtils.migratePreferences(this);
		final MainApplication application = (MainApplication)getApplication();
		settings = application.getSettings();
	}

	/**
	 * Replies with what 2 and a bundle keyed sn, secret_key and key_type. A failed send is logged
	 * and dropped, with no retry.
	 */
	private void handleGetSnInfo(Messenger replyTo) {
		Logger.info("[handleGetSNInfo]Enter ---");
		final Bundle data = new Bundle();
		data.putString("sn", settings.getSn());
		data.putString("secret_key", settings.getSecretKey());
		data.putInt("key_type", settings.getKeyType());

		final Message msg = Message.obtain(null, 2);
		msg.setData(data);

		try {
			Logger.info("[handleGetSNInfo]before send ---");
			replyTo.send(msg);
			Logger.info("[handleGetSNInfo]after send ---");
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.info("[handleGetSNInfo]Error:%s ", e.getMessage());
		}
	}


	/**
	 * Replies with what 1. The bundle keys come from the VoicePrefs key fields, so clients must
	 * use the same names to read them.
	 */
	private void handleGetSpeechParam(Messenger replyTo) {
		final Bundle data = new Bundle();

		data.putInt(settings.voiceNameKey, settings.getVoiceName());
		data.putInt(settings.englishVoiceNameKey, settings.getEnglishVoiceName());
		data.putInt(settings.speechSpeedKey, settings.getSpeechSpeed());
		data.putInt(settings.englishSpeedKey, settings.getEnglishSpeed());

		data.putInt(settings.speechVolumeKey, settings.getSpeechVolume());
		data.putInt(settings.speechPitchKey, settings.getPitch());

		data.putInt(settings.readDigitKey, settings.getReadDigit());
		data.putInt(settings.speakStyleKey, settings.getSpeakStyle());
		data.putInt(settings.readWordKey, settings.getReadWord());
		Logger.info("------ handleGetSpeechParam ---");
		final Message msg = Message.obtain(null, 1);
		msg.setData(data);

		try {
			Logger.info("[handleGetSpeechParam]before send ---");
			replyTo.send(msg);
			Logger.info("[handleGetSpeechParam]after send ---");
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.info(" [handleGetSpeechParam]Error:%s", e.getMessage());
		}
	}


}
