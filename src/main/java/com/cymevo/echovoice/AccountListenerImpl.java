/*
 * Forwards account-client results to MainApplication. A received serial, secret key and key type
 * go straight to onCredentialsReceived, and a failed serial request is turned into the same call
 * with empty values.
 */
package com.cymevo.echovoice;

import android.text.TextUtils;

import com.cymevo.echoaccountclient.AccountListener;

import util.log.Logger;

class AccountListenerImpl implements AccountListener
{
    final MainApplication application;

    AccountListenerImpl(final MainApplication app)
    {
        super();
        this.application = app;
    }

    @Override
    public void onError(final String errMsg)
    {
        Logger.info("[onError]errMsg:%s", errMsg);
        // Only an error whose text equals the request_sn_fail string is handled. It reports an
        // empty sn and key with key type 0, so the application still gets a credentials answer;
        // any other error is only logged.
        if (TextUtils.equals(errMsg, this.application.getString(R.string.request_sn_fail)))
        {
            this.application.onCredentialsReceived("", "", 0);
        }
    }

    @Override
    public void onSN(final String sn, final String secretKey, final int keyType)
    {
        this.application.onCredentialsReceived(sn, secretKey, keyType);
    }

    @Override
    public void onServerTime(final long serverTime)
    {
    }

    @Override
    public void onUserInfo(final String product, final String version, final String mobile, final String userName, final int fee)
    {
    }
}
