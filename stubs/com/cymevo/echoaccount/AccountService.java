/*
 * Stand-in for the account app's service (com.cymevo.echoaccount), a sign-in and licence server
 * that is not on this machine. It answers the transactions of IEchoAccountService as its Proxy
 * writes them and refuses every request: requestSN answers through the callback's onError with
 * request_sn_fail and never issues an SN. Starts and tests register it for the account bind.
 */
package com.cymevo.echoaccount;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.cymevo.echovoice.R;

public class AccountService extends Binder {
    private static final String DESCRIPTOR = "com.cymevo.echoaccountclient.IEchoAccountService";
    private static final String CALLBACK_DESCRIPTOR = "com.cymevo.echoaccountclient.IEchoAccountCallback";

    private final Context context;
    private IBinder callback;

    public AccountService(Context context) {
        this.context = context;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code < 1 || code > 4) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readStrongBinder();
        if (code == 1) {
            callback = data.readStrongBinder();
            reply.writeNoException();
            return true;
        }
        if (code == 2) {
            data.readString();
            sendError(context.getString(R.string.request_sn_fail));
        }
        reply.writeNoException();
        reply.writeInt(-1);
        return true;
    }

    /** Calls the client's callback onError (transaction 4). */
    private void sendError(String message) throws RemoteException {
        if (callback == null) {
            return;
        }
        final Parcel data = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            data.writeString(message);
            callback.transact(4, data, reply, 0);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
