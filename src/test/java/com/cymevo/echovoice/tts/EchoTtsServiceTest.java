/*
 * Tests EchoTtsService both through its framework binder and by calling its callbacks directly,
 * with a Recorder standing in for the SynthesisCallback. They check the PCM format, that the voice
 * parameter reaches the engine, the speed cap after the trial, and how stop behaves mid-audio and
 * during text preparation. They also cover the markup and preprocessing helpers, language answers,
 * licence re-check and asset re-extraction after a failed write, and the sample-text activity. The
 * service is created after Host.startApp, so it uses the app's settings.
 */
package com.cymevo.echovoice.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.AudioFormat;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.ITextToSpeechCallback;
import android.speech.tts.ITextToSpeechService;
import android.speech.tts.SynthesisCallback;
import android.speech.tts.SynthesisRequest;
import android.speech.tts.TextToSpeech;

import com.cymevo.echonative.JniWrapper;
import com.cymevo.echovoice.EchoTestRunner;
import com.cymevo.echovoice.Host;
import com.cymevo.echovoice.MainApplication;
import com.cymevo.echovoice.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(EchoTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EchoTtsServiceTest {
    private MainApplication app;
    private EchoTtsService service;

    /** Keeps what the service gives it; onAudio runs at each piece of audio. */
    static class Recorder implements SynthesisCallback {
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        /**
         * Stays null until start is called. hasStarted depends on that.
         */
        int[] format;
        boolean done;
        boolean error;
        Runnable onAudio = () -> { };

        /**
         * The service is told never to hand over more than 4096 bytes per audioAvailable call.
         */
        public int getMaxBufferSize() { return 4096; }
        public int start(int sampleRate, int audioFormat, int channelCount) { format = new int[]{sampleRate, audioFormat, channelCount}; return 0; }
        /**
         * Appends the chunk and then runs onAudio, so a test can act between chunks, for example
         * to stop the request.
         */
        public int audioAvailable(byte[] buffer, int offset, int length) { audio.write(buffer, offset, length); onAudio.run(); return 0; }
        public int done() { done = true; return 0; }
        public void error() { error = true; }
        public void error(int errorCode) { error = true; }
        public boolean hasStarted() { return format != null; }
        /**
         * Counts as finished after done or after either error overload.
         */
        public boolean hasFinished() { return done || error; }
    }

    @Before
    public void create() throws Exception {
        app = Host.startApp();
        service = Robolectric.buildService(EchoTtsService.class).create().get();
    }

    private Recorder synthesize(String text) {
        final Recorder recorder = new Recorder();
        // The tests read the recorder as soon as this returns, so synthesis is expected to finish
        // on the calling thread.
        service.onSynthesizeText(new SynthesisRequest(text, new Bundle()), recorder);
        return recorder;
    }

    @Test
    public void speaksThroughItsBinderAsTheFrameworkCallsIt() throws Exception {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final AtomicInteger audio = new AtomicInteger();
        // Binds as the framework does and registers a callback under the caller token. Speak
        // returns at once, and events come from another thread, so they are polled with a 10 s
        // limit each.
        final ITextToSpeechService tts = ITextToSpeechService.Stub.asInterface(
                service.onBind(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE)));
        final IBinder caller = new Binder();
        tts.setCallback(caller, new ITextToSpeechCallback.Stub() {
            public void onStart(String id) { }
            public void onSuccess(String id) { events.add("success " + id); }
            public void onStop(String id, boolean interrupted) { events.add("stop " + id); }
            public void onError(String id, int code) { events.add("error " + id); }
            public void onBeginSynthesis(String id, int rate, int format, int channels) { events.add(rate + " " + format + " " + channels); }
            public void onAudioAvailable(String id, byte[] bytes) { audio.addAndGet(bytes.length); }
            public void onRangeStart(String id, int start, int end, int frame) { }
        });
        assertEquals(TextToSpeech.SUCCESS, tts.speak(caller, "你好，回声", TextToSpeech.QUEUE_ADD, new Bundle(), "u1"));
        // The first event must be begin-synthesis at 16000 Hz, 16-bit PCM, one channel. Only after
        // that comes success for the utterance id "u1".
        assertEquals("16000 " + AudioFormat.ENCODING_PCM_16BIT + " 1", events.poll(10, TimeUnit.SECONDS));
        assertEquals("success u1", events.poll(10, TimeUnit.SECONDS));
        assertTrue(audio.get() > 0);
    }

    @Test
    public void givesPcmAndHonoursTheVoiceParameter() {
        final Bundle params = new Bundle();
        // The voice_name extra is read as an int. The service logs the value it actually used, and
        // the test matches that log line.
        params.putInt("voice_name", 7);
        final Recorder recorder = new Recorder();
        service.onSynthesizeText(new SynthesisRequest("hello 你好", params), recorder);
        assertArrayEquals(new int[]{16000, AudioFormat.ENCODING_PCM_16BIT, 1}, recorder.format);
        assertTrue(recorder.done && !recorder.error && recorder.audio.size() > 0);
        assertTrue(ShadowLog.getLogsForTag("EchoVoice").stream()
                .anyMatch(log -> log.msg.equals("onSynthesizeText real voiceName:7")));
    }

    @Test
    public void capsTheSpeedOutsideTheTrialWhenUnlicensed() {
        // Long enough that the prefix, at most 15 sounds, cannot make up for an uncapped speed.
        final String text = "回声语音的试用期过后未注册的版本会把语速限制到六十以内";
        app.getSettings().a(app.getSettings().speechSpeedKey, "60");
        // Faster speech gives fewer bytes for the same text, so output at 90 must be shorter than
        // at 60 while the trial lasts.
        final int atSixty = synthesize(text).audio.size();
        app.getSettings().a(app.getSettings().speechSpeedKey, "90");
        final int atNinety = synthesize(text).audio.size();
        assertTrue(atNinety < atSixty);

        // Five minutes of main-looper time ends the trial. After that, speed 90 is played at 60,
        // so the output is at least as long as the speed-60 output.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The trial is over: speed 90 plays as 60, and a prefix may come before the text.
        assertTrue(synthesize(text).audio.size() >= atSixty);
    }

    @Test
    public void stopEndsTheRequestInError() {
        final Recorder recorder = new Recorder();
        // The stop fires on the first audio chunk. The request must then end with error and never
        // call done.
        recorder.onAudio = service::onStop;
        service.onSynthesizeText(new SynthesisRequest("一段会被停下的长文本", new Bundle()), recorder);
        assertTrue(recorder.error);
        assertFalse(recorder.done);
        // The next request is not stopped by the earlier stop.
        assertTrue(synthesize("再说一遍").done);

        // A stop that comes while the text is still being prepared ends the request too.
        final PrintStream log = ShadowLog.stream;
        // Swapping ShadowLog's stream lets the test call stop at the moment the service logs its
        // preprocessing line, before any audio exists. The stream is restored in finally so later
        // logging is unaffected.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("[preGlobalHandle]origin")) service.onStop();
            }
        };
        try {
            assertTrue(synthesize("一段会被停下的长文本").error);
        } finally {
            ShadowLog.stream = log;
        }
    }

    @Test
    public void marksUpDigitsEnglishAndPauses() {
        // Worked example: a digit run is wrapped in [n1]…[n0], the full-width comma becomes [p10],
        // and the end of text gets [p60]. In the second call, "hi" switches to [g2] with the
        // English speed [s3], then back to [g1] with [s5] for Chinese, and the ASCII comma also
        // gives [p10].
        assertEquals("T[n1]13812345678[n0][p10]1,000[p60]",
                EchoTtsService.applyMarkup("T", "13812345678，1,000", false, "[s5]", "", true));
        assertEquals("T[g2][s3]hi[g1][s5]你好[p10]好[p60]",
                EchoTtsService.applyMarkup("T", "hi你好,好", true, "[s5]", "[s3]", false));
        // Full-width and ASCII bracket tags are removed, as is the space between Chinese
        // characters. The space between Latin words is kept.
        assertEquals("中文ab c", EchoTtsService.preprocessText("［ｓ９］中 文[s5]ab c"));
        // Speed 45 maps to [s4] and 95 maps to [s8].
        assertEquals("[s4]", EchoTtsService.speedTag(45));
        assertEquals("[s8]", EchoTtsService.speedTag(95));
    }

    @Test
    public void answersItsLanguages() {
        assertEquals(TextToSpeech.LANG_AVAILABLE, service.onLoadLanguage("eng", "USA", ""));
        assertArrayEquals(new String[]{"eng", "USA", ""}, service.onGetLanguage());
        // Chinese is available as well as English. French is not supported.
        assertEquals(TextToSpeech.LANG_AVAILABLE, service.onIsLanguageAvailable("zho", "CHN", ""));
        assertEquals(TextToSpeech.LANG_NOT_SUPPORTED, service.onIsLanguageAvailable("fra", "FRA", ""));
    }

    @Test
    public void checksTheLicenceAndStartsTheEngineAfterCreate() throws Exception {
        // Set to true only so the test can see that the licence check posted after create resets
        // it to false within 5 s of looper time.
        service.licensed = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(service.licensed);

        // Storage fills up after the first asset: the next start extracts the data again.
        final Context storage = app.getAppContext();
        final CountDownLatch full = new CountDownLatch(1);
        final Field appContext = MainApplication.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // Replaces the app's context by reflection with a wrapper whose output files accept one
        // write and throw on every later one. The next idle then makes the asset extraction fail
        // part-way.
        appContext.set(app, new ContextWrapper(storage) {
            @Override
            public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
                return new FileOutputStream(getFileStreamPath(name)) {
                    @Override
                    public void write(byte[] b, int off, int len) throws IOException {
                        if (full.getCount() == 0) throw new IOException("No space left on device");
                        super.write(b, off, len);
                        full.countDown();
                    }
                };
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(full.await(5, TimeUnit.SECONDS));
        // The real context is put back before the licence check is scheduled again, so this run
        // can extract fully.
        appContext.set(app, storage);
        service.scheduleLicenseCheck();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        final ByteArrayOutputStream assets = new ByteArrayOutputStream();
        // The finished Resource.irf must equal res.0 through res.19 joined in order. The loop
        // waits up to 5 s, in 50 ms steps, for the file to reach that length.
        for (int i = 0; i < 20; i++) {
            assets.write(Files.readAllBytes(new File("src/main/assets/res." + i).toPath()));
        }
        final File resource = storage.getFileStreamPath("Resource.irf");
        for (int i = 0; i < 100 && resource.length() != assets.size(); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(assets.toByteArray(), Files.readAllBytes(resource.toPath()));

        // A destroyed engine no longer follows the licence state.
        service.licensed = true;
        service.onDestroy();
        // Calling this JniWrapper method with the package name and empty strings after onDestroy
        // leaves licensed true. That shows the destroyed service no longer reacts to it.
        JniWrapper.JW57C2FBDCC39E9099C2FC9BD1997A6A04(app.getPackageName(), "", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.licensed);
    }

    @Test
    public void sampleTextActivityAnswersAvailable() {
        // setup alone is enough: the activity finishes at once, with result LANG_AVAILABLE and the
        // sample text in the "sampleText" extra.
        final EchoTtsGetSampleText activity = Robolectric.buildActivity(EchoTtsGetSampleText.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(TextToSpeech.LANG_AVAILABLE, shadowOf(activity).getResultCode());
        assertEquals(app.getString(R.string.tts_sample_text),
                shadowOf(activity).getResultIntent().getStringExtra("sampleText"));
    }
}
