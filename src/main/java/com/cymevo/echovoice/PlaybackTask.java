/*
 * Keeps the callback and the caller identity fixed for the task's whole life. Subclasses supply
 * running, pausing, resuming, stopping with an error code and volume changes, which the queue
 * drives.
 */
package com.cymevo.echovoice;

/**
 * An item of the PlaybackQueue. It reports its progress to its callback and belongs to the caller
 * that asked for it, which cancelForCaller and scaleVolume compare by identity.
 */
abstract class PlaybackTask {
    private final EchoVoiceService.SynthCallback callback;
    /**
     * Compared by identity, so two equal but distinct objects count as different callers.
     */
    private final Object callerIdentity;

    PlaybackTask(EchoVoiceService.SynthCallback callback, Object callerIdentity) {
        this.callback = callback;
        this.callerIdentity = callerIdentity;
    }

    EchoVoiceService.SynthCallback getCallback() {
        return callback;
    }

    Object getCallerIdentity() {
        return callerIdentity;
    }

    public abstract void run();

    abstract void stop(int errorCode);

    public abstract boolean isPaused();

    public abstract void pause();

    public abstract void resume();

    abstract void setVolume(float volume);
}
