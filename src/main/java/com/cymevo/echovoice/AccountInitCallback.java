/*
 * Receives the account client's init result and only logs the state; the stored application
 * reference is not read here.
 */
package com.cymevo.echovoice;

import com.cymevo.echoaccountclient.AccountClient;

import util.log.Logger;

class AccountInitCallback implements AccountClient.InitCallback
{
    final MainApplication application;

    AccountInitCallback(final MainApplication app)
    {
        super();
        this.application = app;
    }

    @Override
    public void onInit(final int state)
    {
        Logger.info("[onInit]state:%s", state);
    }

}
