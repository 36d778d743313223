package com.cymevo.echovoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.cymevo.echovoice.client.IEchoVoiceCallback;
import com.cymevo.echovoice.client.IEchoVoiceService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(EchoTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EchoVoiceServiceTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final AtomicInteger pcmBytes = new AtomicInteger();
    private final ShadowAudioTrack.OnAudioDataWrittenListener pcm = (track, data, format) -> pcmBytes.addAndGet(data.length);
    private MainApplication app;
    private IEchoVoiceService service;

    private final IEchoVoiceCallback.Stub callback = new IEchoVoiceCallback.Stub() {
        public void onStart(String uuid) { events.add("start " + uuid); }
        public void onSuccess(String uuid) { events.add("success " + uuid); }
        public void onStop(String uuid, boolean started) { events.add("stop " + uuid); }
        public void onError(String uuid, int code) { events.add("error " + uuid + " " + code); }
    };

    @Before
    public void bind() throws Exception {
        app = Host.startApp();
        ShadowAudioTrack.addAudioDataListener(pcm);
        app.bindService(new Intent(app, EchoVoiceService.class), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) { service = IEchoVoiceService.Stub.asInterface(binder); }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unlisten() {
        ShadowAudioTrack.removeAudioDataListener(pcm);
    }

    private String next() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void speaksWithCallback() throws Exception {
        final IBinder token = new Binder();
        service.setCallback(token, callback);
        assertEquals(TextToSpeech.SUCCESS, service.speak("你好，世界", token, "u1", 0, new Bundle(), null));
        assertEquals("start u1", next());
        assertEquals("success u1", next());
        assertTrue(pcmBytes.get() > 0);
    }
}
