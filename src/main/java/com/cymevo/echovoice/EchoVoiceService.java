/*
 * Runs a bound Android service that queues speech tasks, turns each task's text into audio through
 * JniWrapper calls, and hands the audio to a PlaybackQueue. Requests go to a SynthQueue handler
 * that runs on its own SynthThread. clearAll and cancelCaller block owners, stop the current task,
 * and post a release message behind the work already queued. Voice preferences and credentials
 * arrive as replies from a bound MessengerService, and ServiceHandler routes each reply by its
 * what code. A service-wide stopped flag lets stopSynthesis end the sentence loop in
 * synthesizeText.
 */
package com.cymevo.echovoice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import app.speech.SpeechText;

import com.cymevo.echoaccountclient.AccountClient;
import com.cymevo.echonative.EchoSynthesisCallback;
import com.cymevo.echonative.JniWrapper;
import com.cymevo.echovoice.client.IEchoVoiceService;
import com.cymevo.echovoice.client.WeakReferenceHandler;
import com.cymevo.echovoice.tts.EchoTtsService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import util.log.Logger;

public class EchoVoiceService extends Service implements ServiceCallback, SnReceiver.SnListener, SpeechParamReceiver.SpeechParamListener {
    /**
     * Set in onCreate and handed out by getInstance.
     */
    private static EchoVoiceService instance;

    AccountClient accountHelper;
    SynthQueue synthQueue;
    PlaybackQueue ttsController;

    /**
     * Receives start, stop, success and error notifications from CallbackTask, keyed by owner and
     * utterance id, and is killed in onDestroy.
     */
    final CallbackMap taskTracker = new CallbackMap();
    final TrustChecker trustChecker = new TrustChecker();
    /**
     * When true, isInGracePeriod returns true whatever the uptime, which lifts the rate cap in
     * applyRateLimit and the random prefix in synthesizeText; volatile because the synth thread
     * reads it.
     */
    volatile boolean graceOverride = false;

    private final SnReceiver snReceiver = new SnReceiver(this);
    private final SpeechParamReceiver speechParamReceiver = new SpeechParamReceiver(this);

    /**
     * Defaults that hold until loadPreferences replaces them. Rate, volume, pitch and voice serve
     * as fallbacks for tasks whose params lack those keys, and voiceName 3 is the only voice for
     * which synthesizeText enables English switching.
     */
    private int voiceName = 3;
    private int englishVoiceName = 0;
    private int speechSpeed = 100;
    private int englishSpeed = 5;
    private int speechVolume = 100;
    private int speechPitch = 100;
    private int readDigit = 0;
    private int speakStyle = 1;
    private int readWord = 0;

    private final BroadcastReceiver localReceiver = new PackageSnReceiver(this);
    /**
     * Per-owner playback volume read by createCallback; an owner with no entry plays at 1f.
     */
    ConcurrentHashMap<Object, Float> volumeByOwner = new ConcurrentHashMap<>();

    // True when overridden or during the first three minutes after boot.
    final boolean isInGracePeriod() {
        if (graceOverride) return true;
        // 180000 ms is three minutes of elapsedRealtime, which counts from boot including deep
        // sleep.
        return SystemClock.elapsedRealtime() < 180000L;
    }
    private final IEchoVoiceService.Stub binder = new ServiceStub(this);

    private boolean stopped = false;

    /**
     * Sent as replyTo on every request so that MessengerService replies reach ServiceHandler.
     */
    private final Messenger replyMessenger = new Messenger(new ServiceHandler(this));
    /**
     * Stays null until the connection supplies a messenger; both request methods do nothing while
     * it is null.
     */
    Messenger serviceMessenger = null;

    private final ServiceConnection messengerConnection = new MessengerServiceConnection(this);

    /**
     * Sends what code 2, whose reply ServiceHandler passes to applyCredentials. A RemoteException
     * is only printed, so that request is lost.
     */
    final void sendCredentialsRequest() {
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 2);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends what code 1, whose reply ServiceHandler passes to loadPreferences; called again on
     * every speech-parameter broadcast.
     */
    final void sendPreferencesRequest() {
        if (serviceMessenger != null) {
            try {
                Message msg = Message.obtain(null, 1);
                msg.replyTo = replyMessenger;
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unbinds whether or not a messenger has been received. Clearing it makes later requests
     * no-ops.
     */
    private void unbindMessenger() {
        unbindService(messengerConnection);
        serviceMessenger = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PrefUtils.migratePreferences(this);
        Context context = ((MainApplication) this.getApplication()).getAppContext();

        bindMessengerService();

        // The permission argument means only senders that hold it can deliver the SN broadcast.
        this.registerReceiver(snReceiver, snReceiver.createFilter(), "com.cymevo.echoaccount.SECURITY", null);
        this.registerReceiver(speechParamReceiver, speechParamReceiver.createFilter());
        accountHelper = new AccountClient(context, null);
        HandlerThread thread = new SynthThread();
        thread.start();
        synthQueue = new SynthQueue(thread.getLooper());
        ttsController = new PlaybackQueue();
        ttsController.start();
        LocalBroadcastManager.getInstance(context).registerReceiver(localReceiver, JniWrapper.JW665F32D92A8920C4CF07DECD1D72AE65());
        registerSignatureReceiver();
    }

    @Override
    public void onDestroy() {
        synthQueue.shutdown();
        ttsController.stop();
        taskTracker.kill();

        super.onDestroy();
        // Also clears serviceMessenger, so any request made after this point is dropped.
        unbindMessenger();

        this.unregisterReceiver(snReceiver);
        this.unregisterReceiver(speechParamReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
    }

    public static EchoVoiceService getInstance() {
        return instance;
    }



    private void bindMessengerService() {
        // BIND_AUTO_CREATE starts MessengerService if it is not running. A false result is only
        // logged, which leaves serviceMessenger null and makes every later request a no-op.
        boolean bound = bindService(new Intent(this, MessengerService.class), messengerConnection, Context.BIND_AUTO_CREATE);
        if (!bound)
            Logger.debug("[bindMessengerService]Fail to bind service!!!");
    }


    private void registerSignatureReceiver() {
        MainApplication app = (MainApplication) this.getApplication();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(app.getAppContext());
        // The SignatureReceiver is registered on the same LocalBroadcastManager before the
        // JniWrapper call that follows it.
        manager.registerReceiver(new SignatureReceiver(this, app, manager), JniWrapper.JW446727034D21A82BE045FC7F115D71B5());
        JniWrapper.JW0776A920F784A146744E8C546551977A();
    }




    private static class ServiceHandler extends WeakReferenceHandler<EchoVoiceService> {
        public ServiceHandler(EchoVoiceService service) {
            super(service);
        }


        @Override
        protected void handleMessage(Message msg, EchoVoiceService service) {
            switch (msg.what) {
                case 1:
                    service.loadPreferences(msg.getData());
                    break;
                case 2:
                    service.applyCredentials(msg.getData());
                    break;
            }
        }
    }

    /**
     * Holds the task being played plus a block list. Duplicates are kept in callers, so nested
     * acquire/release pairs for the same owner balance, and any anonymousCount above zero blocks
     * every owner. current is guarded by the queue's own monitor and the block list by the callers
     * list.
     */
    class SynthQueue extends Handler {
        private SpeechTask current = null;
        private List<Object> callers = new ArrayList<>();
        private int anonymousCount = 0;

        public SynthQueue(Looper looper) {
            super(looper);
        }

        /**
         * A null caller decrements the shared count; otherwise List.remove drops one matching
         * entry, so an owner acquired twice stays blocked until it is released twice.
         */
        void release(Object caller) {
            synchronized (callers) {
                if (caller == null) {
                    anonymousCount--;
                } else {
                    callers.remove(caller);
                }
            }
        }

        /**
         * Takes the task only if its owner is the same reference, and leaves another owner's task
         * running.
         */
        private synchronized SpeechTask takeIfOwner(Object caller) {
            if (current != null && current.getOwner() == caller) {
                SpeechTask del = current;
                current = null;
                return del;
            } else {
                return null;
            }
        }

        private void acquire(Object caller) {
            synchronized (callers) {
                if (caller == null) {
                    anonymousCount++;
                } else {
                    callers.add(caller);
                }
            }
        }

        final synchronized SpeechTask takeCurrent() {
            SpeechTask del = current;
            current = null;
            return del;
        }

        private boolean isBlocked(SpeechTask speech) {
            synchronized (callers) {
                // contains compares with equals, while takeIfOwner compares references.
                return (anonymousCount > 0) || callers.contains(speech.getOwner());
            }
        }

        /**
         * A null task is always accepted and simply clears current. Example: right after clearAll,
         * anonymousCount is 1, so every task is refused until ReleaseAllRunnable runs.
         */
        synchronized boolean setCurrentIfFree(SpeechTask speech) {
            if (speech == null || !isBlocked((speech))) {
                current = speech;
                return true;
            }
            return false;
        }


        private synchronized SpeechTask peek() {
            return current;
        }

        public boolean isBusy() {
            return peek() != null;
        }

        /**
         * The block is taken before the current task is removed, so a task that setCurrentIfFree
         * handles in between is refused. Always returns SUCCESS.
         */
        public int clearAll() {
            acquire(null);
            SpeechTask current = takeCurrent();
            if (current != null) {
                current.stop();
            }
            ttsController.clear();
            // Posted to this handler, so the release runs only after every message already queued
            // here and the block covers all of them.
            Message message = Message.obtain(this, new ReleaseAllRunnable(this));
            sendMessage(message);
            return TextToSpeech.SUCCESS;
        }

        /**
         * Invalid tasks fail at once and are never queued. Flushing happens before the new task is
         * posted, so the task lands behind the release message. Example: QUEUE_FLUSH (0) from
         * owner A blocks A and posts A's release, then posts A's new task; by the time that task
         * is handled, A is unblocked again.
         */
        public int enqueue(int action, final SpeechTask task) {
            final SynthCallback callback = (task instanceof SynthCallback) ? (SynthCallback) task : null;
            if (!task.isValid()) {
                if (callback != null) {
                    callback.onError(TextToSpeech.ERROR);
                }
                return TextToSpeech.ERROR;
            }
            // 0 stops the caller's own speech, 2 stops everything
            if (action == TextToSpeech.QUEUE_FLUSH) {
                cancelCaller(task.getOwner());
            } else if (action == 2) {
                clearAll();
            }
            final Message message = Message.obtain(this, new PlayOrStopTask(this, task));
            message.obj = task.getOwner();
            final boolean result = sendMessage(message);
            // Handler.sendMessage returns false once the looper is quitting, which happens after
            // shutdown.
            if (!result) {
                Logger.debug("SynthThread has quit");
                if (callback != null) {
                    callback.onError(TextToSpeech.ERROR);
                }
                return TextToSpeech.ERROR;
            }
            return TextToSpeech.SUCCESS;
        }


        public void shutdown() {
            // Looper.quit discards pending messages, so queued tasks never run and their callbacks
            // are not invoked from here.
            getLooper().quit();
            final SpeechTask current = takeCurrent();
            if (current != null) {
                current.stop();
            }
        }

        /**
         * Does the same as clearAll for a single owner and also drops that owner's pending
         * playback; a null caller returns ERROR and changes nothing.
         */
        public int cancelCaller(Object caller) {
            if (caller == null) {
                return TextToSpeech.ERROR;
            }
            acquire(caller);
            final SpeechTask current = takeIfOwner(caller);
            if (current != null) {
                current.stop();
            }
            ttsController.cancelForCaller(caller);
            Message message = Message.obtain(this, new ReleaseCallerRunnable(this, caller));
            sendMessage(message);
            return TextToSpeech.SUCCESS;
        }
    }


    /**
     * Broadcasts TTS_QUEUE_PROCESSING_COMPLETED each time the synth queue runs out of messages,
     * skipping the first idle.
     */
    private class SynthThread extends HandlerThread implements MessageQueue.IdleHandler {
        private boolean firstIdle = true;

        public SynthThread() {
            super("EchoSynthThread", Process.THREAD_PRIORITY_DEFAULT);
        }

        private void broadcastCompleted() {
            Intent intent = new Intent("com.cymevo.echovoice.TTS_QUEUE_PROCESSING_COMPLETED");
            sendBroadcast(intent);
        }

        @Override
        protected void onLooperPrepared() {
            // MessageQueue access through the Looper needs API 23. Below that, Looper.myQueue
            // works because onLooperPrepared runs on this thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getLooper().getQueue().addIdleHandler(this);
            } else {
                Looper.myQueue().addIdleHandler(this);
            }
        }

        @Override
        public boolean queueIdle() {
            // The first idle happens before any work was queued
            if (firstIdle) {
                firstIdle = false;
            } else {
                broadcastCompleted();
            }
            // Returning true keeps the idle handler installed for later idles.
            return true;
        }
    }

    @Override
    public void onSpeechParamChanged() {
        sendPreferencesRequest();
    }


    /**
     * A one-shot task: play and stop may each run once and throw IllegalStateException on a second
     * call. doPlay and doStop run outside the lock, so a stop from another thread can overlap a
     * running play.
     */
    abstract class SpeechTask {
        private final Object owner;
        protected final Bundle bundle;
        private final int priority;
        private final int flags;
        private boolean played = false;
        private boolean stopCalled = false;

        public SpeechTask(Object owner, int priority, int flags, Bundle bundle) {
            this.owner = owner;
            this.bundle = bundle;
            this.priority = priority;
            this.flags = flags;
        }

        public Object getOwner() {
            return owner;
        }

        protected synchronized boolean isPlayed() {
            return played;
        }

        protected synchronized boolean isStopCalled() {
            return stopCalled;
        }

        public void play() {
            synchronized (this) {
                if (played) {
                    throw new IllegalStateException("play() called twice");
                }
                played = true;
            }
            doPlay();
        }

        public void stop() {
            synchronized (this) {
                if (stopCalled) {
                    throw new IllegalStateException("stop() called twice");
                }

                stopCalled = true;
            }
            doStop();
        }

        protected abstract void doPlay();

        protected abstract void doStop();

        public abstract boolean isValid();
    }

    /**
     * Per-request params override the service-wide preferences key by key; getIntParam falls back
     * to the service value when the bundle or the key is missing.
     */
    private abstract class ParamTask extends CallbackTask {

        protected final Bundle params;
        protected final String key;

        ParamTask(Object owner, int priority, int flags, Bundle bundle, String key) {
            super(owner, priority, flags, bundle);
            this.params = bundle;
            this.key = key;
        }

        @Override
        public String getKey() {
            return key;
        }


        AudioParams createAudioParams(float volume) {
            return AudioParams.fromBundle(this.params, volume);
        }

        int pitchParam() {
            return getIntParam(this.params, "pitch", getPitch());
        }

        int rateParam() {
            return getIntParam(this.params, "rate", getRate());
        }

        int voiceNameParam() {
            return getIntParam(this.params, "voiceName", getVoiceName());
        }

        int volumeParam() {
            return getIntParam(this.params, "volume", getVolume());
        }



    }

    class SynthesisTask extends ParamTask {
        private final CharSequence text;
        private final int mode;
        private final UtteranceInfo utterance;
        private AbstractAudioCallback audioCallback;

        public SynthesisTask(Object owner, int priority, int flags, Bundle bundle, String key, String text) {
            super(owner, priority, flags, bundle, key);
            this.text = text;
            this.mode = priority;
            // Voice, rate, volume, pitch and mode are fixed at construction, so preferences loaded
            // later do not change an already queued task.
            utterance = new UtteranceInfo(this.text, this.params);
            configure(utterance);
        }

        private void configure(UtteranceInfo utterance) {
            utterance.setVoiceName(voiceNameParam());
            utterance.setRate(rateParam());
            utterance.setVolume(volumeParam());
            utterance.setPitch(pitchParam());
            utterance.setMode(mode);
        }

        @Override
        public boolean isValid() {
            if (text == null) {
                Logger.info("null synthesis text");
                return false;
            }
            // A text whose length equals the maximum is also rejected.
            if (text.length() >= TextToSpeech.getMaxSpeechInputLength()) {
                Logger.debug("Text too long: " + text.length() + " chars");
                return false;
            }

            return true;
        }

        @Override
        protected void doPlay() {

            // If stop came first, this returns without creating a callback, and doStop has already
            // reported onStop.
            AudioCallback audioCallback;
            synchronized (this) {
                if (isStopCalled()) {
                    return;
                }
                // Cleared before the callback exists, so a stop that finds the callback stays set.
                setStopped(false);
                this.audioCallback = createCallback();
                audioCallback = this.audioCallback;
            }
            synthesizeText(utterance, audioCallback);

            // Closes a callback that synthesizeText started but did not leave finished.
            if (audioCallback.hasStarted() && !audioCallback.hasFinished()) {
                audioCallback.done();

            }
        }

        @Override
        protected void doStop() {
            AbstractAudioCallback cb;
            synchronized (this) {
                cb = this.audioCallback;
            }
            if (cb != null) {
                cb.onFinished();
                stopSynthesis();
            } else {
                onStop();
            }
        }

        /**
         * Both branches build the same callback and differ only in volume: the owner's entry in
         * volumeByOwner, or 1f when there is none.
         */
        protected AbstractAudioCallback createCallback() {
            final Object owner = getOwner();
            final AbstractAudioCallback audioCallback;
            Float f = volumeByOwner.get(owner);
            if (f == null) {
                audioCallback = new PlaybackAudioCallback(createAudioParams(1f), ttsController, this, getOwner());
            } else {

                final AudioParams audioParams = createAudioParams(f);
                audioCallback = new PlaybackAudioCallback(audioParams, ttsController, this, getOwner());
            }
            return audioCallback;
        }
    }

    @Override
    public void onActivated() {
    }

    @Override
    public void onDeactivated() {
    }

    /**
     * Sets the service-wide flag read by synthesizeText between sentences, then makes the
     * JniWrapper call; this runs on whichever thread called stop.
     */
    protected void stopSynthesis() {
        Logger.info("[onStop]onStop: Thread = %s", Thread.currentThread().getName());
        setStopped(true);
        JniWrapper.JWD71B0A38F683840E82639A3681AE1CA4();
        Logger.info("[onStop]onStop ------------");
    }

    synchronized boolean isStopped() {
        return stopped;
    }

    synchronized void setStopped(boolean isStopped) {
        this.stopped = isStopped;
    }

    interface SynthCallback {
        void onStart();

        void onStop();

        void onDone();

        void onError(int errorCode);
    }

    /**
     * A key missing from the reply keeps the current value. The English voice, digit, style and
     * word settings are then pushed to SpeechText as a group.
     */
    private void loadPreferences(Bundle bundle) {
        voiceName = bundle.getInt("pref_voice_name_key", voiceName);
        englishVoiceName = bundle.getInt("pref_english_voice_name_key", englishVoiceName);
        speechSpeed = bundle.getInt("pref_speech_speed_key", speechSpeed);
        englishSpeed = bundle.getInt("pref_english_speed_key", englishSpeed);
        speechVolume = bundle.getInt("pref_speech_volume_key", speechVolume);
        speechPitch = bundle.getInt("pref_speech_pitch_key", speechPitch);
        readDigit = bundle.getInt("pref_read_digit_key", readDigit);
        speakStyle = bundle.getInt("pref_speak_style_key", speakStyle);
        readWord = bundle.getInt("pref_read_word_key", readWord);
        SpeechText.setVoiceParams(this.englishVoiceName, this.readDigit, this.speakStyle, this.readWord);
    }




    // Caps the rate for key type 1 once the grace period is over.
    Bundle applyRateLimit(Bundle bundle, int keyType) {
        if (keyType == 1
                && !isInGracePeriod()
                && bundle.getInt("rate", 0x64) > 60) {
            bundle.putInt("rate", 60);
        }
        return bundle;
    }

    private int getPitch() {
        return speechPitch;
    }

    private int getRate() {
        return speechSpeed;
    }

    private int getVoiceName() {
        return voiceName;
    }

    private int getVolume() {
        return speechVolume;
    }


    /**
     * Trims and preprocesses the text, prefixes it through SpeechText.withRandomPrefix unless the
     * fixed marker string is present or the grace period applies, then splits it with a limit of
     * 256. Each piece is marked up and passed to JniWrapper with the same speed, volume and pitch.
     */
    void synthesizeText(UtteranceInfo utterance,AudioCallback audioCallback) {

        String text = EchoTtsService.preprocessText(utterance.getText().toString().trim());
        boolean match = TextUtils.indexOf(text, "\u751f\u547d\u4e4b\u706f") >= 0;
        List<String> sentences = SpeechText.splitText(!match && !isInGracePeriod() ? SpeechText.withRandomPrefix(text) : text, 256);
        boolean success = true;
        int voiceName = utterance.getVoiceName();
        int speed_utterance = utterance.getRate();
        // Volume and pitch go through SpeechText.scaleValue, while the rate is passed unscaled.
        int volume_utterance = SpeechText.scaleValue(utterance.getVolume());
        int pitch_utterance = SpeechText.scaleValue(utterance.getPitch());
        Logger.info("onEchoSynthesizeText speed=%d", speed_utterance);
        Logger.info("onEchoSynthesizeText volume=%d", volume_utterance);
        Logger.info("onEchoSynthesizeText pitch=%d", pitch_utterance);
        String voiceTags = SpeechText.tagWithCode(voiceName);
        String ttsSpeed = EchoTtsService.speedTag(speed_utterance);
        String ttsEnglishSpeed;
        // Example: englishSpeed 5 with an English voice set gives "[s5]"; with no English voice
        // the tag is empty.
        if (this.englishVoiceName != 0) {
            ttsEnglishSpeed = "[s" + englishSpeed + "]";
        } else {
            ttsEnglishSpeed = "";
        }

        // Declares 16 kHz, 16-bit PCM, mono before any sentence is synthesized. After the loop,
        // either done or error is called.
        audioCallback.start(16000, AudioFormat.ENCODING_PCM_16BIT, 1);
        int result;
        // English switching needs voice 3 and a nonzero English voice; readDigit 0 maps to true.
        final boolean isEnglishFind = voiceName == 3 && this.englishVoiceName != 0;
        final boolean isReadDigit = this.readDigit == 0;
        final EchoSynthesisCallback echoCallback = new EchoSynthesisCallback(audioCallback);

        for (String sentence : sentences) {
            String parameter = EchoTtsService.applyMarkup(voiceTags, sentence, isEnglishFind, ttsSpeed, ttsEnglishSpeed, isReadDigit);
            Logger.debug("onEchoSynthesizeText Before : %s", parameter);
            result = JniWrapper.JW493A2C566435FA9AF97EF1D57A7FD589(parameter, echoCallback, speed_utterance, volume_utterance, pitch_utterance);
            Logger.debug("onEchoSynthesizeText After : %s", parameter);

            // A nonzero result or the shared stopped flag skips the remaining sentences and
            // reports error instead of done.
            if (result != 0 || isStopped()) {
                Logger.debug("onEchoSynthesizeText %s result %d", sentence, result);
                success = false;
                break;
            }
        }
        if (success) {
            Logger.debug("onEchoSynthesizeText success ");
            audioCallback.done();
        } else {
            audioCallback.error();
        }

    }

    /**
     * Forwards the lifecycle events to taskTracker only when getKey is non-null, so a task with no
     * key produces no notifications. onStop also reports whether play had begun.
     */
    private abstract class CallbackTask extends SpeechTask implements SynthCallback {

        public CallbackTask(Object owner, int priority, int flags, Bundle bundle) {
            super(owner, priority, flags, bundle);
        }

        @Override
        public void onStart() {
            String key = getKey();
            if (key != null) {
                taskTracker.notifyStart(getOwner(), key);
            }
        }

        @Override
        public void onStop() {
            String uttId = getKey();
            if (uttId != null) {
                taskTracker.notifyStop(getOwner(), uttId, isPlayed());
            }
        }

        @Override
        public void onDone() {
            String uttId = getKey();
            if (uttId != null) {
                taskTracker.notifySuccess(getOwner(), uttId);
            }
        }

        @Override
        public void onError(int errorCode) {
            String uttId = getKey();
            if (uttId != null) {
                taskTracker.notifyError(getOwner(), uttId, errorCode);
            }
        }

        public abstract String getKey();

        int getIntParam(Bundle params, String key, int defaultValue) {
            return params != null ? params.getInt(key, defaultValue) : defaultValue;
        }
    }

    static class AudioParams {
        public final int streamType;
        public final boolean screenReader;
        public final float volume;
        public final float pan;
        public final AudioAttributes attributes;

        AudioParams() {
            streamType = 0;
            screenReader = false;
            volume = 1.0f;
            pan = 0.0f;
            attributes = null;
        }

        AudioParams(int streamType, boolean screenReader, float volume, float pan,
                    AudioAttributes attributes) {
            this.streamType = streamType;
            this.screenReader = screenReader;
            this.volume = volume;
            this.pan = pan;
            this.attributes = attributes;
        }

        /**
         * A screen-reader request gets accessibility usage with speech content, and any other
         * request gets media usage with music content. The stream type and pan are always 0.
         */
        static AudioParams fromBundle(Bundle bundle, float volume) {
            if (bundle == null) {
                return new AudioParams();
            }

            final boolean screenReader = bundle.getBoolean("is_screen_reader", false);

            final AudioAttributes.Builder builder = new AudioAttributes.Builder();
            if (screenReader) {
                builder.setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY);
                builder.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
            } else {
                builder.setUsage(AudioAttributes.USAGE_MEDIA);
                builder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);
            }
            return new AudioParams(0, screenReader,
                    volume, 0.0f, builder.build());
        }
    }

    @Override
    public void onSnReceived(String sn, String secretKey, int keyType) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                sendCredentialsRequest();
            }
        }, 200);
    }

    private void applyCredentials(Bundle bundle) {
        // A missing key becomes an empty string before it is passed to JniWrapper along with this
        // package name.
        String sn = bundle.getString("sn", "");
        String secretKey = bundle.getString("secret_key", "");
        JniWrapper.JW57C2FBDCC39E9099C2FC9BD1997A6A04(this.getPackageName(), sn, secretKey);
    }
}
