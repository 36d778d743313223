/*
 * One instance serves one synthesis and holds at most one task. Every change of task or finished
 * happens under its monitor, so start, done, error and onFinished always see them consistently.
 */
package com.cymevo.echovoice;

import android.speech.tts.TextToSpeech;

import java.util.Arrays;

/**
 * Feeds a synthesis into the PlaybackQueue: start enqueues a ChunkedPlaybackTask, audio goes to it
 * in copies, and done, error or a stop (onFinished) ends it. Once finished, later calls are
 * ignored, so an error after a stop still reports onStop.
 */
final class PlaybackAudioCallback extends AbstractAudioCallback {
    private final EchoVoiceService.AudioParams params;
    private final PlaybackQueue queue;
    private final EchoVoiceService.SynthCallback callback;
    private final Object owner;
    private ChunkedPlaybackTask task;
    /**
     * Set by done, error or onFinished; once true, every later call is refused or ignored.
     */
    private boolean finished = false;

    PlaybackAudioCallback(EchoVoiceService.AudioParams params, PlaybackQueue queue,
                          EchoVoiceService.SynthCallback callback, Object owner) {
        this.params = params;
        this.queue = queue;
        this.callback = callback;
        this.owner = owner;
    }

    @Override
    public synchronized int start(int sampleRate, int audioFormat, int channelCount) {
        // A second start, or a start after the synthesis ended, is refused with the error code and
        // enqueues nothing.
        if (finished || task != null) {
            return getErrorCode();
        }
        task = new ChunkedPlaybackTask(params, sampleRate, audioFormat, channelCount, callback, owner);
        queue.enqueue(task);
        return 0;
    }

    @Override
    public int audioAvailable(byte[] audio, int offset, int length) {
        final ChunkedPlaybackTask playback;
        synchronized (this) {
            if (finished || task == null) {
                return getErrorCode();
            }
            playback = task;
        }
        // Written outside the lock: write blocks while the task holds more than it plays soon.
        try {
            // The task gets its own copy of only audio[offset, offset + length), so the caller may
            // reuse its array once this returns.
            playback.write(Arrays.copyOfRange(audio, offset, offset + length));
        } catch (InterruptedException e) {
            // An interrupted write reports the error code but leaves finished unset.
            return getErrorCode();
        }
        return 0;
    }

    @Override
    public synchronized int done() {
        if (finished || task == null) {
            return getErrorCode();
        }
        finished = true;
        task.finish();
        return 0;
    }

    @Override
    public synchronized void error() {
        if (finished) {
            return;
        }
        finished = true;
        // With a task, the task reports the error through its own callback. Before start there is
        // no task, so the callback is told directly.
        if (task != null) {
            task.stop(getErrorCode());
        } else {
            callback.onError(getErrorCode());
        }
    }

    @Override
    synchronized void onFinished() {
        if (finished) {
            return;
        }
        finished = true;
        // Example: a stop before start calls callback.onStop at once, while a stop after start
        // leaves the report to the task, stopped with TextToSpeech.STOPPED.
        if (task != null) {
            task.stop(TextToSpeech.STOPPED);
        } else {
            callback.onStop();
        }
    }

    @Override
    public synchronized boolean hasStarted() {
        // Stays true after the synthesis finished, since task is never cleared.
        return task != null;
    }

    @Override
    public synchronized boolean hasFinished() {
        return finished;
    }
}
