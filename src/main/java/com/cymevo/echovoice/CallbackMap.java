/*
 * Keeps at most one remote IEchoVoiceCallback per caller binder and delivers speech progress
 * (start, success, stop, error) to it. setCallback registers the callback with RemoteCallbackList,
 * using the caller binder as the cookie. When the callback's process dies, onCallbackDied gets
 * that binder back and drops the map entry. The notify methods look the callback up by that cookie
 * under the same lock, and a failing remote call only logs its RemoteException.
 */
package com.cymevo.echovoice;

import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.cymevo.echovoice.client.IEchoVoiceCallback;

import java.util.HashMap;

public final class CallbackMap extends RemoteCallbackList<IEchoVoiceCallback>
{
    /**
     * Maps each caller binder to its current callback. Every access is synchronized on this map,
     * because binder calls and death notifications both reach it.
     */
    private final HashMap<IBinder, IEchoVoiceCallback> callbacks = new HashMap<IBinder, IEchoVoiceCallback>();

    public void setCallback(final IBinder caller, final IEchoVoiceCallback cb)
    {
        synchronized (this.callbacks)
        {
            // Register any given callback to receive updates.
            // NOTE: callback may be null to remove any existing callback for caller.
            IEchoVoiceCallback currentCallback;
            if (cb != null)
            {
                // The caller binder is passed as the cookie, which onCallbackDied and getCallback
                // later cast back to IBinder.
                this.register(cb, caller);
                currentCallback = this.callbacks.put(caller, cb);
            }
            else
            {
                currentCallback = this.callbacks.remove(caller);
            }

            // Unregister any previous callback if it exists.
            if (currentCallback != null && currentCallback != cb)
            {
                this.unregister(currentCallback);
            }
        }
    }

    /**
     * The cookie must be the caller binder used in setCallback. If no callback is stored for it,
     * the notification is dropped without any log.
     */
    public void notifySuccess(final Object cookie, final String uuid)
    {
        final IEchoVoiceCallback cb = this.getCallback(cookie);
        if (cb == null)
        {
            return;
        }
        try
        {
            cb.onSuccess(uuid);
        }
        catch (final RemoteException e)
        {
            Log.e("CallbackMap", "Callback onDone failed: " + e);
        }
    }

    @Override
    public void kill()
    {
        // The map is cleared under the lock before super.kill, so no notify call can find a
        // callback once the list is killed.
        synchronized (this.callbacks)
        {
            this.callbacks.clear();
            super.kill();
        }
    }

    public void notifyStop(final Object cookie, final String uuid, final boolean started)
    {
        final IEchoVoiceCallback cb = this.getCallback(cookie);
        if (cb == null)
        {
            return;
        }
        try
        {
            cb.onStop(uuid, started);
        }
        catch (final RemoteException e)
        {
            Log.e("CallbackMap", "Callback onStop failed: " + e);
        }
    }

    public void notifyStart(final Object cookie, final String uuid)
    {
        final IEchoVoiceCallback cb = this.getCallback(cookie);
        if (cb == null)
        {
            return;
        }
        try
        {
            cb.onStart(uuid);
        }
        catch (final RemoteException e)
        {
            Log.e("CallbackMap", "Callback onStart failed: " + e);
        }
    }

    public void notifyError(final Object cookie, final String uuid, final int errorCode)
    {
        final IEchoVoiceCallback cb = this.getCallback(cookie);
        if (cb == null)
        {
            return;
        }
        try
        {
            cb.onError(uuid, errorCode);
        }
        catch (final RemoteException e)
        {
            Log.e("CallbackMap", "Callback onError failed: " + e);
        }
    }

    @Override
    public void onCallbackDied(final IEchoVoiceCallback callback, final Object cookie)
    {
        // The cookie is the caller binder handed to register in setCallback, so this removes
        // exactly that caller's entry.
        final IBinder caller = (IBinder) cookie;
        synchronized (this.callbacks)
        {
            this.callbacks.remove(caller);
        }
    }

    private IEchoVoiceCallback getCallback(final Object cookie)
    {
        final IBinder caller = (IBinder) cookie;
        synchronized (this.callbacks)
        {
            return this.callbacks.get(caller);
        }
    }
}
