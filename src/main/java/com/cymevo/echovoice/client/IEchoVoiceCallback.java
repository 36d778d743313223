/*
 * Stub receives calls: onTransact checks the interface token, reads the arguments in the order
 * Proxy wrote them and calls the matching method. Proxy sends calls: it writes the token, the uuid
 * and, for onStop and onError, one int, then waits for the reply. The two sides agree only through
 * DESCRIPTOR and the four transaction codes, so changing a code or the argument order on one side
 * alone breaks the calls.
 */
package com.cymevo.echovoice.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract through which the voice service reports an utterance's progress to the client
 * that set it with IEchoVoiceService.setCallback.
 */
public interface IEchoVoiceCallback extends IInterface
{
    public abstract class Stub extends Binder implements IEchoVoiceCallback
    {
        private static final String DESCRIPTOR = "com.cymevo.echovoice.client.IEchoVoiceCallback";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. Proxy and onTransact must
         * use the same number for each method.
         */
        static final int TRANSACTION_onStart = 1;
        static final int TRANSACTION_onSuccess = 2;
        static final int TRANSACTION_onStop = 3;
        static final int TRANSACTION_onError = 4;

        public Stub()
        {
            // Registering the descriptor lets queryLocalInterface find this object, so a caller in
            // the same process gets it without any parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object for a binder of this process and a
         * Proxy for any other.
         */
        public static IEchoVoiceCallback asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IEchoVoiceCallback)
            {
                return (IEchoVoiceCallback)iin;
            }
            return new IEchoVoiceCallback.Stub.Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                default:
                    // Unknown codes go to Binder.onTransact, which answers the framework's own
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);

                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;

                case TRANSACTION_onStart:
                    // enforceInterface throws SecurityException when the token differs, so a
                    // parcel written for another interface is never read as arguments.
                    data.enforceInterface(DESCRIPTOR);
                    this.onStart(data.readString());
                    // writeNoException lets the Proxy's readException return normally.
                    reply.writeNoException();
                    break;

                case TRANSACTION_onSuccess:
                    data.enforceInterface(DESCRIPTOR);
                    this.onSuccess(data.readString());
                    reply.writeNoException();
                    break;

                case TRANSACTION_onStop:
                    data.enforceInterface(DESCRIPTOR);
                    // A boolean travels as an int: Proxy writes started ? 1 : 0, and any non-zero
                    // value reads back as true. So onStop("u1", true) arrives with started set to
                    // true.
                    this.onStop(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    break;

                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    this.onError(data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
            }

            return true;
        }

        private static class Proxy implements IEchoVoiceCallback
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            public IBinder asBinder()
            {
                return this.mRemote;
            }

            /**
             * Writes the token and the arguments that the caller puts in, then sends them and
             * rethrows an exception the client wrote.
             */
            private void call(int code, String uuid, Integer value) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(uuid);
                    // onStart and onSuccess pass null and write no int, which matches the reads on
                    // the Stub side.
                    if (value != null)
                    {
                        data.writeInt(value);
                    }
                    // Flags 0 make this a synchronous call: the thread waits until the client's
                    // onTransact returns.
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStart(String uuid) throws RemoteException
            {
                call(TRANSACTION_onStart, uuid, null);
            }

            public void onSuccess(String uuid) throws RemoteException
            {
                call(TRANSACTION_onSuccess, uuid, null);
            }

            public void onStop(String uuid, boolean started) throws RemoteException
            {
                call(TRANSACTION_onStop, uuid, started ? 1 : 0);
            }

            public void onError(String uuid, int errorCode) throws RemoteException
            {
                call(TRANSACTION_onError, uuid, errorCode);
            }
        }
    }

    void onStart(String uuid) throws RemoteException;

    void onSuccess(String uuid) throws RemoteException;

    void onStop(String uuid, boolean started) throws RemoteException;

    void onError(String uuid, int errorCode) throws RemoteException;
}
