/*
 * Receives events relayed from the account service callbacks: sn with secret key and type, server
 * time, errors and user info results.
 */
package com.cymevo.echoaccountclient;

public interface AccountListener {
    public void onSN(String sn, String secretKey, int keyType);
    public void onServerTime(long time);
    public void onError(String errorMessage);
    public void onUserInfo(String userId, String displayName, String grs, String extra, int result);
}
