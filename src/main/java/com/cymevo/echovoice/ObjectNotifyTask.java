package com.cymevo.echovoice;

class ObjectNotifyTask implements Runnable
{
    final EchoVoiceService.SynthQueue queue;
    final Object payload;

    ObjectNotifyTask(final EchoVoiceService.SynthQueue q, final Object obj)
    {
        this.queue = q;
        this.payload = obj;
    }

    @Override
    public void run()
    {
        this.queue.release(this.payload);
    }
}
