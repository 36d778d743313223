/*
 * Service call that sends requestSN with the client's callback binder and package name, returning
 * the service's int result.
 */
package com.cymevo.echoaccountclient;

import android.os.RemoteException;

class RequestSnCall implements AccountClient.ServiceCall<Integer> {
    final AccountClient client;

    RequestSnCall(AccountClient client) {
        this.client = client;
    }

    @Override
    public Integer call(IEchoAccountService service) throws RemoteException {
        return service.requestSN(client.getBinder(), client.packageName);
    }
}
