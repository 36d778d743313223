/*
 * Service call that makes no remote call and returns null.
 */
package com.cymevo.echoaccountclient;

class VoidServiceCall implements AccountClient.ServiceCall<Void> {
    @Override
    public Void call(IEchoAccountService service) {
        return null;
    }
}
