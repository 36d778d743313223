/*
 * Defines the Binder contract for a speech service. Callers obtain an IEchoVoiceService through
 * asInterface, which returns the in-process Stub when the binder is local and otherwise wraps the
 * binder in a Proxy. Each Proxy method writes the interface token and its arguments into a Parcel,
 * sends them under a transaction code, rethrows any exception the service recorded with
 * readException, and then reads the result. Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the abstract method, and writes a no-exception header followed by the
 * result. Booleans travel as int 1 or 0, and a Bundle travels as a presence flag followed by its
 * contents, so both sides must keep codes and field order identical.
 */
package com.cymevo.echovoice.client;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEchoVoiceService extends IInterface
{
    public abstract class Stub extends Binder implements IEchoVoiceService
    {
        /**
         * Every Proxy call writes this string first, and each Stub case checks it with
         * enforceInterface, so a mismatched caller fails instead of reading misaligned fields.
         */
        private static final String DESCRIPTOR = "com.cymevo.echovoice.client.IEchoVoiceService";
        /**
         * These codes are the wire contract: Stub dispatches on them and Proxy passes them to
         * transact.
         */
        static final int TRANSACTION_getVersionCode = 6;
        static final int TRANSACTION_hasLicense = 5;
        static final int TRANSACTION_isPaused = 10;
        static final int TRANSACTION_isSpeaking = 2;
        static final int TRANSACTION_pause = 8;
        static final int TRANSACTION_resume = 9;
        static final int TRANSACTION_scaleVolume = 7;
        static final int TRANSACTION_setCallback = 4;
        static final int TRANSACTION_speak = 1;
        static final int TRANSACTION_stop = 3;

        public Stub()
        {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub when queryLocalInterface finds one (so no
         * parceling happens), and otherwise a new Proxy on each call.
         */
        public static IEchoVoiceService asInterface(IBinder obj)
        {
            IInterface iin;

            if (obj == null)
            {
                iin = null;
            }
            else
            {
                iin = obj.queryLocalInterface(DESCRIPTOR);

                // The instanceof check also falls back to a Proxy when some other kind of
                // IInterface is registered under the same descriptor.
                if (iin == null || !(iin instanceof IEchoVoiceService))
                {
                    iin = new IEchoVoiceService.Stub.Proxy(obj);
                }
            }

            return (IEchoVoiceService)iin;
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Unknown codes go to Binder's default handling, which supplies its own return value;
            // every handled case leaves the switch and returns true.
            switch (code)
            {
                default:
                    return super.onTransact(code, data, reply, flags);

                // This is the framework's descriptor query, and answering with DESCRIPTOR lets a
                // remote side confirm which interface it is talking to.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;

                case TRANSACTION_speak:
                    data.enforceInterface(DESCRIPTOR);
                    // Read order matches Proxy.speak: text, token, utterance id, queue mode, then a
                    // presence flag with a Bundle only when the flag is nonzero, then the file name.
                    int speakResult = this.speak(data.readString(), data.readStrongBinder(), data.readString(), data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null, data.readString());
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(speakResult);
                    break;

                case TRANSACTION_isSpeaking:
                    data.enforceInterface(DESCRIPTOR);
                    boolean speaking = this.isSpeaking();
                    reply.writeNoException();
                    reply.writeInt(speaking ? 1 : 0);
                    break;

                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    int stopResult = this.stop(data.readStrongBinder());
                    reply.writeNoException();
                    reply.writeInt(stopResult);
                    break;

                case TRANSACTION_setCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The callback arrives as a raw binder and is turned back into an interface
                    // with IEchoVoiceCallback.Stub.asInterface; the call has no return value, so
                    // the reply carries only the exception header.
                    this.setCallback(data.readStrongBinder(), com.cymevo.echovoice.client.IEchoVoiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;

                case TRANSACTION_hasLicense:
                    data.enforceInterface(DESCRIPTOR);
                    boolean licensed = this.hasLicense();
                    reply.writeNoException();
                    reply.writeInt(licensed ? 1 : 0);
                    break;

                case TRANSACTION_getVersionCode:
                    data.enforceInterface(DESCRIPTOR);
                    int versionCode = this.getVersionCode();
                    reply.writeNoException();
                    reply.writeInt(versionCode);
                    break;

                case TRANSACTION_scaleVolume:
                    data.enforceInterface(DESCRIPTOR);
                    int scaleResult = this.scaleVolume(data.readStrongBinder(), data.readFloat());
                    reply.writeNoException();
                    reply.writeInt(scaleResult);
                    break;

                case TRANSACTION_pause:
                    data.enforceInterface(DESCRIPTOR);
                    int pauseResult = this.pause();
                    reply.writeNoException();
                    reply.writeInt(pauseResult);
                    break;

                case TRANSACTION_resume:
                    data.enforceInterface(DESCRIPTOR);
                    int resumeResult = this.resume();
                    reply.writeNoException();
                    reply.writeInt(resumeResult);
                    break;

                case TRANSACTION_isPaused:
                    data.enforceInterface(DESCRIPTOR);
                    boolean paused = this.isPaused();
                    reply.writeNoException();
                    // This is the last case, so having no break simply leaves the switch.
                    reply.writeInt(paused ? 1 : 0);
            }

            return true;
        }

        /**
         * Client-side half of the contract, which forwards every method to the remote binder it
         * wraps.
         */
        private static class Proxy implements IEchoVoiceService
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
             * Returns the same literal as DESCRIPTOR.
             */
            public String getInterfaceDescriptor()
            {
                return "com.cymevo.echovoice.client.IEchoVoiceService";
            }

            public int getVersionCode() throws RemoteException
            {
                // Parcels come from a pool, and the finally block returns both to it even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    // Flags 0 make this a two-way call that blocks until the service writes its
                    // reply.
                    this.mRemote.transact(TRANSACTION_getVersionCode, data, reply, 0);
                    // If the service recorded an exception, it is rethrown here, so the result is
                    // read only after a successful call.
                    reply.readException();
                    result = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean hasLicense() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    this.mRemote.transact(TRANSACTION_hasLicense, data, reply, 0);
                    reply.readException();
                    // Any nonzero int reads as true, which matches the Stub writing 1 or 0.
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean isPaused() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    this.mRemote.transact(TRANSACTION_isPaused, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean isSpeaking() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    this.mRemote.transact(TRANSACTION_isSpeaking, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public int pause() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    this.mRemote.transact(TRANSACTION_pause, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public int resume() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    this.mRemote.transact(TRANSACTION_resume, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public int scaleVolume(IBinder token, float scale) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    // The token is written before the scale because the Stub reads
                    // readStrongBinder and then readFloat; swapping the two would misread both
                    // values.
                    data.writeStrongBinder(token);
                    data.writeFloat(scale);
                    this.mRemote.transact(TRANSACTION_scaleVolume, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public void setCallback(IBinder callerToken, IEchoVoiceCallback callback) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder callbackBinder;

                // Converting a null callback to a null binder lets setCallback accept null without
                // dereferencing it.
                if (callback == null)
                {
                    callbackBinder = null;
                }
                else
                {
                    callbackBinder = callback.asBinder();
                }

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    data.writeStrongBinder(callerToken);
                    data.writeStrongBinder(callbackBinder);
                    this.mRemote.transact(TRANSACTION_setCallback, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int speak(String text, IBinder callerToken, String utteranceId, int queueMode, Bundle params, String fileName) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    data.writeString(text);
                    data.writeStrongBinder(callerToken);
                    data.writeString(utteranceId);
                    data.writeInt(queueMode);

                    // The flag lets a null Bundle cross the wire: for null, 0 is written and the
                    // Stub passes null; otherwise 1 is written and the Bundle contents follow.
                    if (params != null)
                    {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }

                    data.writeString(fileName);
                    this.mRemote.transact(TRANSACTION_speak, data, reply, 0);
                    reply.readException();
                    // The result is taken inside try, so the finally block recycles the Parcels
                    // only after the value has been captured.
                    int result = reply.readInt();
                    return result;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int stop(IBinder callerToken) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;

                try
                {
                    data.writeInterfaceToken("com.cymevo.echovoice.client.IEchoVoiceService");
                    data.writeStrongBinder(callerToken);
                    this.mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

    /**
     * Every method declares RemoteException because, when reached through Proxy, the call crosses
     * processes and may fail in transit.
     */
    int getVersionCode() throws RemoteException;

    boolean hasLicense() throws RemoteException;

    boolean isPaused() throws RemoteException;

    boolean isSpeaking() throws RemoteException;

    int pause() throws RemoteException;

    int resume() throws RemoteException;

    int scaleVolume(IBinder token, float scale) throws RemoteException;

    void setCallback(IBinder callerToken, IEchoVoiceCallback callback) throws RemoteException;

    int speak(String text, IBinder callerToken, String utteranceId, int queueMode, Bundle params, String fileName) throws RemoteException;

    int stop(IBinder callerToken) throws RemoteException;
}
