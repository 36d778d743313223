package com.cymevo.echovoice;

class NullNotifyTask implements Runnable
{
    final EchoVoiceService.SynthQueue queue;

    NullNotifyTask(final EchoVoiceService.SynthQueue q)
    {
        this.queue = q;
    }

    @Override
    public void run()
    {
        this.queue.release(null);
    }
}
