/*
 * Plays streamed synthesis audio through a bounded producer–consumer buffer. A producer thread
 * calls write to append chunks, and it blocks once about 500 ms of audio is queued. On the
 * playback thread, run takes chunks under the same lock and writes them to the AudioSink until the
 * task is stopped, or finished and drained. One lock with three conditions ties the two sides
 * together: notEmpty wakes the consumer, notFull wakes the producer, and resumed releases a
 * consumer held by pause. The stopCode set by stop decides whether run reports done, stop or an
 * error.
 */
package com.cymevo.echovoice;

import android.speech.tts.TextToSpeech;

import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.log.Logger;

/**
 * Playback task that receives audio in chunks and writes them to its audio sink.
 */
final class ChunkedPlaybackTask extends PlaybackTask {

    /**
     * Guards chunks, bufferedBytes and the flags; all three conditions belong to this lock, so
     * awaiting or signalling them requires holding it.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition notEmpty = lock.newCondition();
    private final Condition notFull = lock.newCondition();
    private final Condition resumed = lock.newCondition();
    private final LinkedList<AudioChunk> chunks = new LinkedList<>();
    private final AudioSink audioSink;
    /**
     * Total length of the chunks still queued; write raises it and takeChunk lowers it, and it is
     * converted to milliseconds to apply back-pressure.
     */
    private int bufferedBytes = 0;
    private volatile boolean stopped = false;
    private volatile boolean finishing = false;
    /**
     * Zero means normal completion; stop sets the code that run later passes to the callback.
     */
    private volatile int stopCode = 0;
    private volatile boolean paused = false;
    static final class AudioChunk {
        final byte[] data;
        AudioChunk(byte[] data) {
            this.data = data;
        }
    }

    ChunkedPlaybackTask(EchoVoiceService.AudioParams params, int sampleRate,
                        int audioFormat, int channelCount,
                        EchoVoiceService.SynthCallback callback, Object callerIdentity) {
        super(callback, callerIdentity);
        audioSink = new AudioSink(params, sampleRate, audioFormat, channelCount);
    }

    /**
     * Blocks until a chunk is available, the task is stopped, or finish has been called. It
     * returns null, which ends run's loop, when stopped or when finishing with an empty queue.
     * Example: after finish with two chunks queued, the next two calls return those chunks and the
     * third returns null.
     */
    private byte[] takeChunk() throws InterruptedException {
        lock.lock();
        try {
            while (chunks.size() == 0 && !stopped && !finishing) {
                notEmpty.await();
            }
            while(paused) {
                Logger.info("[take]----------------- begin pause ");
                resumed.await();  // NOTE: await() will re-lock!
                Logger.info("[take]-----------------  resume from pause ");
            }
            if (stopped) {
                return null;
            }
            AudioChunk chunk = chunks.poll();
            if (chunk == null) {
                return null;
            }
            // Freeing space lets a writer blocked on the 500 ms limit check again.
            bufferedBytes -= chunk.data.length;
            notFull.signal();
            return chunk.data;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Marks the task stopped and wakes every waiter so both producer and consumer leave their
     * loops; pause is cleared so a paused consumer is not left waiting. The sink is stopped only
     * after the lock has been released.
     */
    @Override
    void stop(int errorCode) {
        lock.lock();
        try {
            stopped = true;
            stopCode = errorCode;
            paused = false;
            resumed.signal();
            notEmpty.signal();
            notFull.signal();
        } finally {
            lock.unlock();
        }

        audioSink.stop();
    }

    @Override
    public boolean isPaused() {
        lock.lock();
        try {
            return paused;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Play speech need pause
     */
    @Override
    public void pause() {
        lock.lock();
        try {
            paused = true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void resume() {
        lock.lock();
        try {
            if(paused) {
                paused = false;
                resumed.signal();
            }
        } finally {
            lock.unlock();
        }

        paused = false;
    }

    /**
     * Signals end of input: the consumer keeps draining the queued chunks and then gets null,
     * which ends with stopCode 0 unless stop is also called.
     */
    void finish() {
        lock.lock();
        try {
            finishing = true;
            paused = false;
            resumed.signal();
            notEmpty.signal();
            notFull.signal();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void run() {
        final EchoVoiceService.SynthCallback callback = getCallback();

        callback.onStart();

        // If the sink cannot be set up, only the output error is reported; neither onDone nor
        // onStop follows.
        if(!audioSink.init()) {
            callback.onError(TextToSpeech.ERROR_OUTPUT);
            return;
        }

        try {
            byte[] chunk;
            for (;;) {
                chunk = takeChunk();
                if (chunk == null) {
                    break;
                }
                audioSink.write(chunk);
            }
        } catch (InterruptedException ignored) {}

        // Reached after end of data or an interrupt; the sink is released before the outcome
        // callback is chosen from stopCode.
        audioSink.release();
        // 0: finished normally
        if(stopCode == 0) {
            callback.onDone();
        }else if(stopCode == TextToSpeech.STOPPED){
            callback.onStop();
        }else {
            callback.onError(stopCode);
        }
    }

    @Override
    void setVolume(float volume) {
        audioSink.setVolume(volume);
    }

    void write(byte[] chunk) throws InterruptedException {
        lock.lock();
        try {
            // Back-pressure: waits while more than 500 ms of audio is queued. A single large chunk
            // is still accepted when the buffer is under the limit, so the total can go past it.
            while (audioSink.bytesToMillis(bufferedBytes) > 500 && !stopped) {
                notFull.await();
            }
            // Chunks written after stop are dropped without notice.
            if (stopped) {
                return;
            }
            chunks.add(new AudioChunk(chunk));
            bufferedBytes += chunk.length;
            notEmpty.signal();
        } finally {
            lock.unlock();
        }
    }
}
