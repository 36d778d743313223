/*
 * Binder callback stub, one per AccountConnection, that the service calls into. Each method reads
 * the client's current listener at call time and forwards its arguments by position, dropping the
 * event when no listener is set. Incoming binder calls run on a binder thread rather than the main
 * thread, so listener code runs there too. onUserInfo's parameter names differ between the two
 * interfaces, but values keep their order.
 */
package com.cymevo.echoaccountclient;

class ClientCallback extends IEchoAccountCallback.Stub {
    final AccountClient.AccountConnection connection;

    ClientCallback(AccountClient.AccountConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onError(String errorMessage) {
        AccountListener listener = connection.getAccountClient().listener;
        if (listener != null) listener.onError(errorMessage);
    }

    @Override
    public void onSN(String sn, String secretKey, int keyType) {
        AccountListener listener = connection.getAccountClient().listener;
        if (listener != null) listener.onSN(sn, secretKey, keyType);

    }

    @Override
    public void onServerTime(long time) {
        AccountListener listener = connection.getAccountClient().listener;
        if (listener != null) listener.onServerTime(time);

    }

    @Override
    public void onUserInfo(String userId, String displayName, String grs, String extra, int result) {
        AccountListener listener = connection.getAccountClient().listener;
        if (listener != null) listener.onUserInfo(userId, displayName, grs, extra, result);

    }
}
