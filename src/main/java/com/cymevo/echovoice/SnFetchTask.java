/*
 * Runnable that calls MainApplication.scheduleSnFetch when it runs.
 */
package com.cymevo.echovoice;

class SnFetchTask implements Runnable
{
    final MainApplication application;

    SnFetchTask(final MainApplication app)
    {
        this.application = app;
    }

    @Override
    public void run()
    {
        this.application.scheduleSnFetch();
    }
}
