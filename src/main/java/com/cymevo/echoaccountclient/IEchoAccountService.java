/*
 * Client side of the account service's binder interface. asInterface yields either the
 * same-process implementation or a Proxy that turns each call into a Parcel transaction. Codes 1
 * to 4 correspond to setCallback, requestSN, requestUserInfo and requestServerTime. Each call
 * writes the interface token, then its arguments, sends synchronously, rethrows any exception the
 * service reported, and reads an int result where the method returns one. When transact returns
 * false and a default implementation exists, the call goes to it instead.
 */
package com.cymevo.echoaccountclient;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEchoAccountService extends IInterface {
    public void setCallback(IBinder binder, IEchoAccountCallback callback) throws RemoteException;
    public int requestSN(IBinder binder, String packageName) throws RemoteException;
    public int requestUserInfo(IBinder binder) throws RemoteException;
    public int requestServerTime(IBinder binder) throws RemoteException;

    public static abstract class Stub extends Binder implements IEchoAccountService {
        /**
         * A null binder gives null. A binder whose local interface matches is returned directly
         * with no parceling. Otherwise each call creates a new Proxy.
         */
        public static IEchoAccountService asInterface(IBinder binder) {
            if (binder == null)
                return null;

            IInterface inter = binder.queryLocalInterface("com.cymevo.echoaccountclient.IEchoAccountService");
            if (inter != null && inter instanceof IEchoAccountService)
                return (IEchoAccountService)inter;

            return new Proxy(binder);
        }
        /**
         * Fallback consulted when transact returns false. While it is null, no fallback happens.
         */
        public static IEchoAccountService getDefaultImpl() {
            return Proxy.instance;
        }

        private static class Proxy implements IEchoAccountService {
            private IBinder binder;
            public static IEchoAccountService instance;

            Proxy(IBinder binder) {
                this.binder = binder;
            }

            public IBinder asBinder() {
                return binder;
            }
            /**
             * Writes the identity binder, then the callback's binder, or a null binder when
             * callback is null. Only an exception is read back.
             */
            public void setCallback(IBinder b, IEchoAccountCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.cymevo.echoaccountclient.IEchoAccountService");
                    data.writeStrongBinder(b);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes a blocking call that waits for the service's reply.
                    boolean status = this.binder.transact(1, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().setCallback(b, callback);
                        return;
                    }
                    // Rethrows an exception the service wrote into the reply header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * The identity binder, then the package name. The service must read them in this
             * order.
             */
            public int requestSN(IBinder b, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.cymevo.echoaccountclient.IEchoAccountService");
                    data.writeStrongBinder(b);
                    data.writeString(packageName);
                    boolean status = this.binder.transact(2, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        ret = Stub.getDefaultImpl().requestSN(b, packageName);
                        return ret;
                    }
                    reply.readException();
                    // The int result follows the exception header in the reply.
                    ret = reply.readInt();
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Same pattern with code 3, sending only the identity binder.
             */
            public int requestUserInfo(IBinder b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.cymevo.echoaccountclient.IEchoAccountService");
                    data.writeStrongBinder(b);
                    boolean status = this.binder.transact(3, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        ret = Stub.getDefaultImpl().requestUserInfo(b);
                        return ret;
                    }
                    reply.readException();
                    ret = reply.readInt();
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            /**
             * Same pattern with code 4, sending only the identity binder.
             */
            public int requestServerTime(IBinder b) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int ret;
                try {
                    data.writeInterfaceToken("com.cymevo.echoaccountclient.IEchoAccountService");
                    data.writeStrongBinder(b);
                    boolean status = this.binder.transact(4, data, reply, 0);
                    if (!status && Stub.getDefaultImpl() != null) {
                        ret = Stub.getDefaultImpl().requestServerTime(b);
                        return ret;
                    }
                    reply.readException();
                    ret = reply.readInt();
                    return ret;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
