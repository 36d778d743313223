/*
 * Binder implementation of IEchoVoiceService that forwards client calls to EchoVoiceService's
 * synth queue, TTS controller, callback tracker and trust checker. speak validates its arguments,
 * rejects callers the trust checker rates 3, applies rate limits by trust type and enqueues a
 * SynthesisTask. stop cancels everything queued for a token. Int-returning methods give -1 for
 * rejected input, while pause, resume and scaleVolume otherwise return 0.
 */
package com.cymevo.echovoice;

import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.cymevo.echovoice.client.IEchoVoiceCallback;
import com.cymevo.echovoice.client.IEchoVoiceService;

import util.log.Logger;

class ServiceStub extends IEchoVoiceService.Stub
{
    final EchoVoiceService service;

    ServiceStub(final EchoVoiceService svc)
    {
        super();
        this.service = svc;
    }

    /**
     * Returns true only when no argument is null; with no arguments at all it returns true.
     */
    private boolean allNonNull(final Object... params)
    {
        for (final Object p : params)
        {
            if (p == null)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getVersionCode() {
        // Stays 0 when the package info cannot be found.
        int v = 0;
        try {
            v = this.service.getPackageManager().getPackageInfo(this.service.getPackageName(), PackageManager.GET_META_DATA).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public boolean hasLicense() {
        // The license state reported to clients is the service's grace-period check.
        return this.service.isInGracePeriod();
    }

    @Override
    public boolean isPaused()
    {
        return this.service.ttsController.isPaused();
    }

    @Override
    public boolean isSpeaking()
    {
        // The service counts as speaking while the queue is busy or the controller still has
        // pending work.
        return this.service.synthQueue.isBusy() || this.service.ttsController.hasPending();
    }

    @Override
    public int pause()
    {
        this.service.ttsController.pause();
        return 0;
    }

    @Override
    public int resume()
    {
        this.service.ttsController.resume();
        return 0;
    }

    @Override
    public int scaleVolume(final IBinder token, final float scale)
    {
        if (!this.allNonNull(token))
        {
            return -1;
        }
        // The scale is remembered per token in volumeByOwner and applied to the controller
        // immediately.
        this.service.volumeByOwner.put(token, scale);
        this.service.ttsController.scaleVolume(token, scale);
        return 0;
    }

    @Override
    public void setCallback(final IBinder caller, final IEchoVoiceCallback cb)
    {
        // Only a null caller is rejected; cb may be null and is passed on unchanged.
        if (!this.allNonNull(caller))
        {
            return;
        }
        this.service.taskTracker.setCallback(caller, cb);
    }

    @Override
    public int speak(final String text, final IBinder token, final String uuid, final int queueMode, final Bundle params, final String isTranslated)
    {
        if (!this.allNonNull(text, token, uuid, params))
        {
            return -1;
        }
        // The calling uid is read here, inside the binder call, and is used for the trust check
        // and twice in the new task.
        final int callerUid = Binder.getCallingUid();
        final int trustType = this.service.trustChecker.check(this.service, text, callerUid);
        // 3: the caller package is not trusted
        if (trustType == 3)
        {
            Logger.info("IGNORING request from untrusted package:%s", text);
            return -1;
        }
        // applyRateLimit runs before the task is built, on the same params bundle the task
        // receives.
        this.service.applyRateLimit(params, trustType);
        final EchoVoiceService.SynthesisTask task = this.service.new SynthesisTask(token, callerUid, callerUid, params, uuid, text);
        return this.service.synthQueue.enqueue(queueMode, task);
    }

    @Override
    public int stop(final IBinder token)
    {
        if (!this.allNonNull(token))
        {
            return -1;
        }
        // Resuming before cancelling means the controller is not left paused after stop.
        if (this.isPaused())
        {
            this.resume();
        }
        return this.service.synthQueue.cancelCaller(token);
    }

}
