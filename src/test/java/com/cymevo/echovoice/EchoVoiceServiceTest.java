/*
 * Drives EchoVoiceService over its binder interface with two client tokens and one callback, and
 * counts the PCM bytes played through a ShadowAudioTrack listener. A latch in that listener can
 * hold playback in mid-write, so later requests arrive while an utterance is still playing. That
 * is how queue modes, pause, stop and the client's shutdown are tested. Byte counts compare
 * speeds: for the same text, fewer bytes mean faster speech.
 */
package com.cymevo.echovoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;

import com.cymevo.echonative.JniWrapper;
import com.cymevo.echovoice.client.EchoVoice;
import com.cymevo.echovoice.client.IEchoVoiceCallback;
import com.cymevo.echovoice.client.IEchoVoiceService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBinder;

@RunWith(EchoTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EchoVoiceServiceTest {
    private static final String LONG_TEXT = "回声语音把这一段很长的文字读给每一位需要的人听";
    /**
     * The callback fills it with entries such as "start u1" and "success u1"; the test thread
     * waits on it with timeouts.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Total bytes written to any AudioTrack; spoken resets it for each utterance.
     */
    private final AtomicInteger pcm = new AtomicInteger();
    /** Closed, it holds the playback thread in its first write, as a slow audio device would. */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * Counts first and waits afterwards, so the bytes of a held write are already counted.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
        pcm.addAndGet(data.length);
        try {
            gate.await();
        } catch (InterruptedException e) {
            // Turns an interruption of the held thread into a test failure.
            throw new AssertionError(e);
        }
    };
    /**
     * Two callers, so a queue mode can drop one caller's speech and keep the other's.
     */
    private final IBinder tokenA = new Binder();
    private final IBinder tokenB = new Binder();
    private MainApplication app;
    private IEchoVoiceService service;

    private final IEchoVoiceCallback.Stub callback = new IEchoVoiceCallback.Stub() {
        public void onStart(String uuid) { events.add("start " + uuid); }
        public void onSuccess(String uuid) { events.add("success " + uuid); }
        public void onStop(String uuid, boolean started) { events.add("stop " + uuid); }
        public void onError(String uuid, int code) { events.add("error " + uuid); }
    };

    @Before
    public void bind() throws Exception {
        app = Host.startApp();
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void unlisten() {
        // Opening the gate frees any playback thread still held. The listener is removed because
        // ShadowAudioTrack keeps it statically across tests.
        gate.countDown();
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private IEchoVoiceService connect() throws Exception {
        app.bindService(new Intent(app, EchoVoiceService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { service = IEchoVoiceService.Stub.asInterface(binder); }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        // Idling delivers onServiceConnected, which sets service before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        // One callback for both tokens, so every event lands in the same queue.
        service.setCallback(tokenA, callback);
        service.setCallback(tokenB, callback);
        return service;
    }

    /** Waits for the given events, in any order, and returns every event seen meanwhile. */
    private List<String> await(String... expected) throws InterruptedException {
        final List<String> seen = new ArrayList<>();
        final long end = System.currentTimeMillis() + 10000;
        // Unexpected events are kept too, so a caller can assert that something did not happen.
        while (!seen.containsAll(Arrays.asList(expected)) && System.currentTimeMillis() < end) {
            final String event = events.poll(100, TimeUnit.MILLISECONDS);
            if (event != null) seen.add(event);
        }
        assertTrue(seen + " lacks one of " + Arrays.toString(expected), seen.containsAll(Arrays.asList(expected)));
        return seen;
    }

    /** The PCM bytes that one utterance played. */
    private int spoken(String uuid, String text, Bundle params) throws Exception {
        pcm.set(0);
        // Queue mode 1 adds to the queue. Waiting for success means the whole utterance was played
        // and counted.
        assertEquals(TextToSpeech.SUCCESS, service.speak(text, tokenA, uuid, 1, params, null));
        await("success " + uuid);
        return pcm.get();
    }

    private static Bundle rate(int rate) {
        final Bundle params = new Bundle();
        // Only rate is set; the other values come from the service's preferences.
        params.putInt("rate", rate);
        return params;
    }

    @Test
    public void speaksWithCallbackAndReportsTheIdleQueue() throws Exception {
        connect();
        // Mode 0 is TextToSpeech.QUEUE_FLUSH, and start must arrive before success.
        assertEquals(TextToSpeech.SUCCESS, service.speak("你好，世界", tokenA, "u1", 0, new Bundle(), null));
        assertEquals("start u1", events.poll(10, TimeUnit.SECONDS));
        assertEquals("success u1", events.poll(10, TimeUnit.SECONDS));
        assertTrue(pcm.get() > 0);
        // Null text is refused with ERROR and no callback event: the next event seen belongs to
        // u3.
        assertEquals(TextToSpeech.ERROR, service.speak(null, tokenA, "u2", 0, new Bundle(), null));
        // Text of exactly getMaxSpeechInputLength chars is refused and is also reported as an
        // error event.
        assertEquals(TextToSpeech.ERROR, service.speak(new String(new char[TextToSpeech.getMaxSpeechInputLength()]), tokenA, "u3", 0, new Bundle(), null));
        assertEquals("error u3", events.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the queue empties, the service broadcasts that processing is complete.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.cymevo.echovoice.TTS_QUEUE_PROCESSING_COMPLETED".equals(i.getAction())));
    }

    @Test
    public void requestParametersOverrideThePreferences() throws Exception {
        connect();
        final int slow = spoken("slow", "你好", rate(0));
        final int fast = spoken("fast", "你好", rate(100));
        // Rate 0 must play exactly five times the bytes of rate 100; if fast is 8000 bytes, slow
        // is 40000.
        assertEquals(5 * fast, slow);
    }

    @Test
    public void queueModesDropTheCallersOrEveryonesSpeech() throws Exception {
        connect();
        // The first utterance plays, held in its first write, and its synthesis waits behind it.
        gate = new CountDownLatch(1);
        service.speak(LONG_TEXT, tokenA, "a1", 1, new Bundle(), null);
        await("start a1");
        service.speak(LONG_TEXT, tokenA, "a2", 1, new Bundle(), null);
        service.speak("你好", tokenB, "b1", 1, new Bundle(), null);
        // Mode 0 from token A drops A's a1 and a2 but leaves B's b1 queued.
        service.speak("你好", tokenA, "a3", 0, new Bundle(), null);
        gate.countDown();
        List<String> seen = await("stop a1", "stop a2", "success b1", "success a3");
        assertFalse(seen.contains("success a1") || seen.contains("success a2"));

        gate = new CountDownLatch(1);
        service.speak(LONG_TEXT, tokenA, "a4", 1, new Bundle(), null);
        await("start a4");
        service.speak("你好", tokenB, "b2", 1, new Bundle(), null);
        // Mode 2 drops the queued speech of every caller, so A's a4 and B's b2 both stop.
        service.speak("你好", tokenB, "b3", 2, new Bundle(), null);
        gate.countDown();
        seen = await("stop a4", "stop b2", "success b3");
        assertFalse(seen.contains("success a4") || seen.contains("success b2"));
    }

    @Test
    public void pausesResumesAndStops() throws Exception {
        connect();
        gate = new CountDownLatch(1);
        service.speak(LONG_TEXT, tokenA, "a1", 1, new Bundle(), null);
        await("start a1");
        // pause and resume return 0, and a paused utterance still counts as speaking.
        assertEquals(0, service.pause());
        assertTrue(service.isPaused());
        assertTrue(service.isSpeaking());
        assertEquals(0, service.resume());
        assertFalse(service.isPaused());
        assertEquals(0, service.stop(tokenA));
        gate.countDown();
        // The stopped utterance reports stop and never success, even after its held write is
        // released.
        assertFalse(await("stop a1").contains("success a1"));
        assertEquals(-1, service.stop(null));
    }

    @Test
    public void ignoresUntrustedCallersAndCapsKeyTypeOneAfterTheGracePeriod() throws Exception {
        connect();
        // The licence starts valid, and the interface reports version code 1.
        assertTrue(service.hasLicense());
        assertEquals(1, service.getVersionCode());
        // A uid with no installed package gets -1 and no event, as the final poll confirms.
        ShadowBinder.setCallingUid(99999);
        assertEquals(-1, service.speak("你好", tokenA, "u1", 1, new Bundle(), null));
        ShadowBinder.reset();

        // Baseline bytes at rate 60, taken before key type 1 is set.
        final int atSixty = spoken("u2", LONG_TEXT, rate(60));
        app.getSettings().setKeyType(1);
        // Three minutes of looper time pass the grace period, after which hasLicense is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertFalse(service.hasLicense());
        // Rate 100 plays as 60; the prefix that comes after the grace period only adds to it.
        assertTrue(spoken("u3", LONG_TEXT, rate(100)) >= atSixty);
        // No event beyond the ones awaited; u1 in particular produced none.
        assertNull(events.poll());
    }

    @Test
    public void loadsItsPreferencesAndReloadsThemWhenTheyChange() throws Exception {
        app.getSettings().a(app.getSettings().speechSpeedKey, "0");
        connect();
        // An empty Bundle leaves the rate to the service's preferences.
        final int slow = spoken("u1", "你好", new Bundle());
        app.getSettings().a(app.getSettings().speechSpeedKey, "100");
        // The service reacts to this broadcast, and the second run must then play a fifth of the
        // first run's bytes.
        app.sendBroadcast(new Intent("com.cymevo.echoaccount.SPEECH_PARAM_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(slow, 5 * spoken("u2", "你好", new Bundle()));
    }

    @Test
    public void verifiesTheCredentialsAfterAnSnBroadcast() throws Exception {
        connect();
        final AtomicInteger verdicts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { verdicts.incrementAndGet(); }
        }, JniWrapper.JW665F32D92A8920C4CF07DECD1D72AE65());
        app.sendBroadcast(new Intent("com.cymevo.echoaccount.ACTION_BROADCAST_SN")
                .putExtra("packageName", app.getPackageName()), "com.cymevo.echoaccount.SECURITY");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // No verdict after 100 ms of looper time but one after 300 ms: the check runs once, after
        // a delay between the two.
        assertEquals(0, verdicts.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, verdicts.get());

        // A destroyed service no longer follows the licence state.
        final EchoVoiceService destroyed = Robolectric.buildService(EchoVoiceService.class).create().destroy().get();
        destroyed.graceOverride = true;
        JniWrapper.JW57C2FBDCC39E9099C2FC9BD1997A6A04(app.getPackageName(), "", "");
        shadowOf(Looper.getMainLooper()).idle();
        // graceOverride staying true shows that the licence broadcast from the direct native call
        // did not change the destroyed instance.
        assertTrue(destroyed.graceOverride);
    }

    @Test
    public void messengerServiceAnswersPreferencesAndCredentials() throws Exception {
        app.getSettings().setSn("SN1");
        app.getSettings().setSecretKey("KEY1");
        app.getSettings().setKeyType(2);
        final List<Message> replies = new ArrayList<>();
        final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            // Message.obtain copies the reply, because the message handed to handleMessage is
            // recycled once it returns.
            public void handleMessage(Message msg) { replies.add(Message.obtain(msg)); }
        });
        app.bindService(new Intent(app, MessengerService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // what 1 asks for the preferences and what 2 for the credentials, and the replies
                // arrive in that order.
                for (int what = 1; what <= 2; what++) {
                    final Message request = Message.obtain(null, what);
                    request.replyTo = replyTo;
                    try {
                        new Messenger(binder).send(request);
                    } catch (android.os.RemoteException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        // Expected preference values 50, 3 and 1, while the credentials come back as stored above.
        assertEquals(50, replies.get(0).getData().getInt("pref_speech_speed_key"));
        assertEquals(3, replies.get(0).getData().getInt("pref_voice_name_key"));
        assertEquals(1, replies.get(0).getData().getInt("pref_speak_style_key"));
        assertEquals("SN1", replies.get(1).getData().getString("sn"));
        assertEquals("KEY1", replies.get(1).getData().getString("secret_key"));
        assertEquals(2, replies.get(1).getData().getInt("key_type"));
    }

    @Test
    public void echoVoiceClientBindsSpeaksAndShutsDown() throws Exception {
        final List<Integer> status = new ArrayList<>();
        // status::add serves as the OnInitListener and records each reported status.
        final EchoVoice voice = new EchoVoice(app, status::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TextToSpeech.SUCCESS, (int) status.get(0));

        gate = new CountDownLatch(1);
        assertEquals(TextToSpeech.SUCCESS, voice.speak(LONG_TEXT));
        // Waits up to about two seconds for the first PCM, which the closed gate then holds.
        for (int i = 0; i < 200 && pcm.get() == 0; i++) Thread.sleep(10);
        // Work is still pending in the controller while playback is held.
        assertTrue(EchoVoiceService.getInstance().ttsController.hasPending());
        voice.shutdown();
        gate.countDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The pending work drains within about two seconds once the gate opens.
        for (int i = 0; i < 200 && EchoVoiceService.getInstance().ttsController.hasPending(); i++) Thread.sleep(10);
        assertFalse(EchoVoiceService.getInstance().ttsController.hasPending());
        assertTrue(shadowOf(app).getUnboundServiceConnections().size() > 0);
        // shutdown cleared the client's service, so speak returns ERROR without making a remote
        // call.
        assertEquals(TextToSpeech.ERROR, voice.speak("你好"));
    }
}
