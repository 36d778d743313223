/*
 * Drives MainActivity under Robolectric against a host with the account app installed. Each test
 * starts the app, launches the activity through the launcher intent and runs the main looper for
 * 1.5 s, then reads toasts through a shared helper. The tests cover an unlicensed launch, a
 * passing signature check that queues unique work, speed and voice settings changes, and the
 * warning shown when another TTS engine is the default.
 */
package com.cymevo.echovoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.toast.ViewIds;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(EchoTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    private MainApplication app;

    /**
     * Runs before every test, so each test gets a new app with the account binder registered and
     * the account app installed.
     */
    @Before
    public void start() throws Exception {
        app = Host.startApp();
        Host.installAccountApp(app);
    }

    private MainActivity launch() {
        // Starts the activity with the same intent a launcher would use. Idling 1500 ms of
        // main-looper time lets delayed posts from start-up, such as toasts, run before the test
        // looks.
        final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity;
    }

    private List<String> toasts() {
        final List<String> shown = new ArrayList<>();
        // Reads each toast's text from its custom view's ViewIds.button child, in the order the
        // toasts were shown.
        for (Toast toast : shadowOf(app).getShownToasts()) {
            shown.add(((TextView) toast.getView().findViewById(ViewIds.button)).getText().toString());
        }
        return shown;
    }

    @Test
    public void settingsScreenWorksUnlicensed() throws Exception {
        // Counts PCM bytes written to any AudioTrack. The listener is registered globally, so it
        // must be removed before the test ends.
        final AtomicInteger pcm = new AtomicInteger();
        final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> pcm.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        final MainActivity activity = launch();

        assertEquals(app.getString(R.string.app_name), activity.mMainToolbar.getTitle().toString());
        assertEquals("1.0", activity.mMainToolbar.getSubtitle().toString());
        assertEquals(View.VISIBLE, activity.mPurchasePref.getVisibility());
        final List<String> toasts = toasts();
        // With no licence key both the empty-key and cracked hints appear after launch.
        assertTrue(toasts.contains(app.getString(R.string.empty_license_key)));
        assertTrue(toasts.contains(app.getString(R.string.cracked_hint)));

        activity.mLaunchTtsPref.performClick();
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.mTtsSamplePref.performClick();
        // The sleep gives background work time to post to the main looper, and idle runs those
        // posts. Only then can the zero-byte assertion show that no sample audio was played.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pcm.get());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowAudioTrack.removeAudioDataListener(listener);

        // Tapping purchase starts an intent aimed at the account package.
        activity.mPurchasePref.performClick();
        assertEquals(Host.ACCOUNT, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void passedSignatureCheckSchedulesTheSnFetch() throws Exception {
        // Giving this app and the account app the same signature is what lets the signature check
        // pass in this test.
        final Signature[] signature = {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signature;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(Host.ACCOUNT).signatures = signature;
        launch();

        assertFalse(toasts().contains(app.getString(R.string.cracked_hint)));
        List<WorkInfo> work = null;
        // The unique work is queued asynchronously, so the loop polls up to 100 times, 50 ms apart
        // (about 5 s), until WorkManager reports it.
        for (int i = 0; i < 100 && (work == null || work.isEmpty()); i++) {
            Thread.sleep(50);
            work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("EchoVoiceGetSN").get();
        }
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void fastSpeedWarnsAndVoiceChangesRefreshTheSummary() throws Exception {
        final MainActivity activity = launch();
        final VoicePrefs prefs = activity.config;
        final int before = toasts().size();
        // Speed 60 adds no toast. Speed 80 adds exactly one free-version warning, which lands at
        // index "before".
        prefs.a(prefs.speechSpeedKey, "60");
        assertEquals(before, toasts().size());
        prefs.a(prefs.speechSpeedKey, "80");
        assertEquals("免费版本语速限制到60！", toasts().get(before));

        // Changing the English voice alone leaves the suffix as it was. After voiceName changes,
        // [me7] appears right after [g1] and the trailing [me20] is gone.
        assertEquals("[g1][n0][f1][h0][mc3][me20]", prefs.buildSummarySuffix(3));
        prefs.a(prefs.englishVoiceNameKey, "7");
        assertEquals("[g1][n0][f1][h0][mc3][me20]", prefs.buildSummarySuffix(3));
        prefs.a(prefs.voiceNameKey, "4");
        assertEquals("[g1][me7][n0][f1][h0][mc3]", prefs.buildSummarySuffix(3));
    }

    @Test
    public void warnsWhenAnotherEngineIsTheDefault() throws Exception {
        final String warning = "注意系统TTS没有选择回声语音作为默认语音库!";
        // When the system default synth is this package, no warning toast is shown.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, app.getPackageName());
        launch();
        assertFalse(toasts().contains(warning));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "com.example.tts");
        // Writing the setting does not notify here, so the change is signalled explicitly on the
        // setting's URI. Idle then runs the activity's observer, which adds the warning.
        app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.TTS_DEFAULT_SYNTH), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasts().contains(warning));
    }
}
