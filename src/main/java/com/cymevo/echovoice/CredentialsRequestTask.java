/*
 * Runnable that makes EchoVoiceService send its credentials request, so that request can be posted
 * or scheduled.
 */
package com.cymevo.echovoice;

class CredentialsRequestTask implements Runnable
{
    final EchoVoiceService service;

    CredentialsRequestTask(final EchoVoiceService svc)
    {
        this.service = svc;
    }

    @Override
    public void run()
    {
        this.service.sendCredentialsRequest();
    }
}
