/*
 * Runs one speech task against the synth queue. If the queue accepts it as the current task, it
 * plays and is then taken off as current; otherwise it is stopped without playing.
 */
package com.cymevo.echovoice;

import util.log.Logger;

class PlayOrStopTask implements Runnable
{
    final EchoVoiceService.SynthQueue queue;
    final EchoVoiceService.SpeechTask task;

    PlayOrStopTask(final EchoVoiceService.SynthQueue q,
                   final EchoVoiceService.SpeechTask t)
    {
        this.queue = q;
        this.task = t;
    }

    @Override
    public void run()
    {
        if (this.queue.setCurrentIfFree(this.task))
        {
            Logger.debug("------------ before playy");
            // takeCurrent is called only after play returns, so the queue holds this task as
            // current for the whole call.
            this.task.play();
            Logger.debug("------------ after playy");
            this.queue.takeCurrent();
        }
        else
        {
            Logger.debug("------------ before stop");
            this.task.stop();
            Logger.debug("------------ after stop");
        }
    }
}
