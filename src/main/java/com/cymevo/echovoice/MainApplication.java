/*
 * Process-wide setup and shared state for the engine. onCreate picks a device-protected storage
 * context on API 24 and later, builds VoicePrefs on it, starts the account client and a background
 * HandlerThread, and skips all of this in the leak analyzer process. Serial fetches and native
 * initialisation run on that thread. WorkManager jobs for periodic serial refresh and trial expiry
 * are scheduled only from the main process. copyResources assembles the voice resource file from
 * assets, and onCredentialsReceived stores credentials and starts the trial timer.
 */
package com.cymevo.echovoice;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.cymevo.echoaccountclient.AccountClient;
import com.cymevo.echonative.JniWrapper;
import com.cymevo.echovoice.worker.ExpiredWorker;
import com.cymevo.echovoice.worker.FetchInfoWorker;
import com.squareup.leakcanary.LeakCanary;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import util.log.Logger;

public final class MainApplication extends Application {

	private VoicePrefs settings;
	private AccountClient accountClient;
	/**
	 * Device-protected context when available, so files and prefs can be read before the user
	 * unlocks; falls back to this Application.
	 */
	Context appContext = null;
	/**
	 * Null until onCreate finishes; postFetch and scheduleDelayed depend on it being set.
	 */
	private Handler taskHandler = null;

	/**
	 * Treats the presence of the output file alone as done; its size is not checked.
	 */
	private synchronized boolean isResourceExtracted() {
		return appContext.getFileStreamPath("Resource.irf").exists();
	}

	/**
	 * Concatenates assets res.0 through res.19, in order, into the private file Resource.irf, and
	 * returns at once if that file already exists. Any missing part or IO error aborts the copy.
	 */
	final void copyResources() {
		if(isResourceExtracted()) {
			return;
		}
		FileOutputStream resourceStream = null;
		InputStream resIn = null;
		final String prefix = "res.";
		byte [] buffer = new byte[1024];
		int count;

		try {
			resourceStream = appContext.openFileOutput("Resource.irf", Context.MODE_PRIVATE);
			for(int index = 0; index < 20; ++index) {
				final String resName = prefix + index;
				resIn = appContext.getResources().getAssets().open(resName);
				while ((count = resIn.read(buffer)) != -1) {
					resourceStream.write(buffer, 0, count);
				}
				// Each part is closed before the next one is opened; the finally block covers
				// whichever part is open when an error occurs.
				closeQuietly(resIn);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// A partial file would pass isResourceExtracted at every later start.
			appContext.deleteFile("Resource.irf");
		} finally {
			closeQuietly(resIn);
			closeQuietly(resourceStream);
		}
	}

	final void scheduleSnFetch() {
		// The process name must equal the package name, so the job is enqueued only from the main
		// process.
		if(TextUtils.equals(ProcessUtils.getProcessName(), getPackageName())) {
			final WorkManager workManager = WorkManager.getInstance();
			final Constraints.Builder builder = new Constraints.Builder();
			builder.setRequiredNetworkType(NetworkType.CONNECTED);
			final Constraints constraints = builder.build();
			// Repeats every 8 hours while a network is connected; REPLACE swaps out any earlier
			// request under the same unique name.
			final PeriodicWorkRequest fetchRequest = new PeriodicWorkRequest.Builder(FetchInfoWorker.class, 8, TimeUnit.HOURS)
					.setConstraints(constraints)
					.build();
			workManager.enqueueUniquePeriodicWork("EchoVoiceGetSN", ExistingPeriodicWorkPolicy.REPLACE, fetchRequest);
		}
	}

	public void postFetch() {
		taskHandler.post(new SnFetchTask(this));
	}

	public void scheduleDelayed() {
		// NativeInitTask runs on the task thread after a 10000 ms delay.
		taskHandler.postDelayed(new NativeInitTask(this), 10000);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			appContext = ContextCompat.createDeviceProtectedStorageContext(this);
		}
		if (appContext == null) {
			appContext = this;
		}

		// The analyzer process returns here, before settings and taskHandler are set, so both stay
		// null there.
		if(LeakCanary.isInAnalyzerProcess(this)) return;

		LeakCanary.install(this);
		settings = new VoicePrefs(appContext);

		JniWrapper.JW30DB597822C6E06C6737052260426F45(appContext);
		accountClient = new AccountClient(this, new AccountInitCallback(this));
		accountClient.setListener(new AccountListenerImpl(this));

		final HandlerThread thread = new HandlerThread("TaskHandler");
		thread.start();
		taskHandler = new Handler(thread.getLooper());
	}

	public void fetchInfo() {
		Logger.info("[fetchInfo] ===== call aidl ");
		accountClient.requestSn();
	}

	public Context getAppContext() {
		return appContext;
	}

	public VoicePrefs getSettings() {
		return settings;
	}

	/**
	 * Persists the key, key type and serial before passing them to JniWrapper. For the trial
	 * serial, the key holds a day count: a key of 7 schedules expiry after 7 days, and a
	 * non-numeric key logs the parse error and uses 1.
	 */
	public void onCredentialsReceived(String sn, String key, int keyType) {
		settings.setSecretKey(key);
		settings.setKeyType(keyType);
		settings.setSn(sn);
		JniWrapper.JW57C2FBDCC39E9099C2FC9BD1997A6A04(getPackageName(), sn, key);


		if(TextUtils.equals(sn, "TRIAL_SN")) {
			// Trial sn should be expired after given days
			int days = 1;
			try {
				days = Integer.parseInt(key);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			scheduleTrialExpiry(days);
		}


	}

	private static void closeQuietly(@Nullable Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void scheduleTrialExpiry(int days) {
		if(TextUtils.equals(ProcessUtils.getProcessName(), getPackageName())) {
			final WorkManager workManager = WorkManager.getInstance();
			final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(ExpiredWorker.class);
			builder.setInitialDelay(days, TimeUnit.DAYS);
			final OneTimeWorkRequest request = builder.build();
			// KEEP leaves an already queued expiry untouched, so receiving the trial serial again
			// does not push the deadline back.
			workManager.enqueueUniqueWork("EchoVoiceTrialFinish", ExistingWorkPolicy.KEEP, request);
		}
	}

}
