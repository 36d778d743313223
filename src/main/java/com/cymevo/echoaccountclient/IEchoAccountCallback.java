/*
 * Binder interface the service uses to push results to the client, with a Stub that decodes
 * incoming transactions. Transaction codes map to methods: 1 onSN, 2 onUserInfo, 3 onServerTime, 4
 * onError. Arguments are read in the same order the sender wrote them. The interface token is
 * checked before any read, so a parcel written for another interface is rejected with an
 * exception.
 */
package com.cymevo.echoaccountclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEchoAccountCallback extends IInterface {
    public void onSN(String sn, String secretKey, int keyType);
    public void onUserInfo(String userId, String nickname, String phone, String email, int result);
    public void onServerTime(long time);
    public void onError(String message);
    public static abstract class Stub extends Binder implements IEchoAccountCallback {
        public Stub() {
            attachInterface(this, "com.cymevo.echoaccountclient.IEchoAccountCallback");
        }
        public IBinder asBinder() {
            return this;
        }
        /**
         * Returns true for handled codes without writing a reply. Unknown codes fall back to
         * Binder's default handling, which returns false for them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.cymevo.echoaccountclient.IEchoAccountCallback");
                    this.onSN(data.readString(), data.readString(), data.readInt());
                    return true;
                case 2:
                    data.enforceInterface("com.cymevo.echoaccountclient.IEchoAccountCallback");
                    this.onUserInfo(data.readString(), data.readString(), data.readString(), data.readString(), data.readInt());
                    return true;
                case 3:
                    data.enforceInterface("com.cymevo.echoaccountclient.IEchoAccountCallback");
                    this.onServerTime(data.readLong());
                    return true;
                case 4:
                    data.enforceInterface("com.cymevo.echoaccountclient.IEchoAccountCallback");
                    this.onError(data.readString());
                    return true;
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.cymevo.echoaccountclient.IEchoAccountCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
