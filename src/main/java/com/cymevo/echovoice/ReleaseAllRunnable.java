/*
 * Passes null as the caller to SynthQueue.release, where ReleaseCallerRunnable passes a specific
 * caller object.
 */
package com.cymevo.echovoice;

class ReleaseAllRunnable implements Runnable
{
    final EchoVoiceService.SynthQueue queue;

    ReleaseAllRunnable(final EchoVoiceService.SynthQueue q)
    {
        this.queue = q;
    }

    @Override
    public void run()
    {
        this.queue.release(null);
    }
}
