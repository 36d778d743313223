/*
 * Runnable that calls MainActivity.checkDefaultTts whenever it is posted and run.
 */
package com.cymevo.echovoice;

class DefaultTtsCheckTask implements Runnable
{
    final MainActivity activity;

    DefaultTtsCheckTask(final MainActivity act)
    {
        this.activity = act;
    }

    @Override
    public void run()
    {
        this.activity.checkDefaultTts();
    }
}
