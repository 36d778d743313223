/*
 * Captures a SynthQueue and a caller object so that release(caller) can run later on whichever
 * thread runs this Runnable.
 */
package com.cymevo.echovoice;

class ReleaseCallerRunnable implements Runnable
{
    final EchoVoiceService.SynthQueue queue;
    final Object caller;

    ReleaseCallerRunnable(final EchoVoiceService.SynthQueue q, final Object obj)
    {
        this.queue = q;
        this.caller = obj;
    }

    @Override
    public void run()
    {
        this.queue.release(this.caller);
    }
}
