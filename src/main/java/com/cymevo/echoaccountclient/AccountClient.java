/*
 * Binds to the account service in another package and routes requests to it through an
 * AccountConnection. The constructor starts the bind. When the system reports the connection, a
 * SetupTask registers the client's callback binder with the service, and the result (0 or -1) goes
 * to InitCallback at most once. Every request passes through callServiceChecked and invokeCall.
 * These return the caller's default when there is no connection, setup is unfinished, or the
 * remote call throws. The connection, service proxy, setup task, connected flag and initCallback
 * are all read and written under the shared lock.
 */
package com.cymevo.echoaccountclient;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public final class AccountClient {
    /**
     * Set once bindService accepts a request, and cleared when onServiceConnected runs for that
     * bind.
     */
    private AccountConnection pendingConnection;
    /**
     * Assigned only in onServiceConnected. Cleared by clearConnection only while it still refers
     * to the same connection. While it is null, every request returns its default.
     */
    private AccountConnection connection;
    private final Context context;
    /**
     * Held across remote calls as well as state changes, so requests, setup and disconnect
     * handling run one at a time.
     */
    private final Object lock = new Object();
    /**
     * Nulled by the first notifyInit, so later failures or reconnects never call it again.
     */
    private InitCallback initCallback;
    /**
     * Read by ClientCallback on every incoming event. When it is null, those events are dropped.
     */
    AccountListener listener;
    final String packageName;

    public AccountClient(Context context, InitCallback initCallback) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.initCallback = initCallback;
        this.listener = null;
        // If the bind request is refused, onInit(-1) runs before the constructor returns.
        this.connect();
    }

    /**
     * Called from RequestSnCall inside invokeCall. There the lock is held and connection has
     * already been checked for null.
     */
    final IBinder getBinder() {
        return connection.getCallback();
    }

    /**
     * A result of 0 only means the bind was requested. The real init result arrives later from
     * SetupTask.
     */
    private int connect() {
        if (bind()) {
            return 0;
        }
        notifyInit(-1);
        return -1;
    }

    private boolean bind() {
        // A fresh connection object per attempt, so a rebind after an error never reuses the
        // dropped one.
        AccountConnection newConnection = new AccountConnection();
        Intent intent = new Intent("com.cymevo.echoaccount.ACTION_SERVICE");
        // setPackage limits intent resolution to that one package. BIND_AUTO_CREATE starts the
        // service if it is not running.
        intent.setPackage("com.cymevo.echoaccount");
        if (!context.bindService(intent, newConnection, Context.BIND_AUTO_CREATE)) {
            Log.e("EchoAccount", "Failed to bind to EchoAccountService");
            return false;
        }
        Log.i("EchoAccount", "Successfully bound to EchoAccountService");
        pendingConnection = newConnection;
        return true;
    }

    public void setListener(AccountListener listener) {
        this.listener = listener;
    }

    /**
     * Uses default -1 and both flags true. So before setup completes it returns -1, and a
     * RemoteException makes it rebind and return -1.
     */
    public int requestSn() {
        return this.callService(new RequestSnCall(this), -1, "requestSN");
    }

    /**
     * onInit runs with the lock held. Java monitors are reentrant, so calling requestSn from it on
     * the same thread does not deadlock.
     */
    private void notifyInit(final int errorCode) {
        synchronized (lock) {
            if (initCallback != null) {
                initCallback.onInit(errorCode);
                initCallback = null;
            }
        }
    }

    private <R> R callService(final ServiceCall<R> call, final R defaultResult, final String message) {
        return this.callServiceChecked(call, defaultResult, message, true, true);
    }

    /**
     * Returns the default before onServiceConnected has run or after the connection was cleared.
     * Otherwise it delegates with the same flags.
     */
    private <R> R callServiceChecked(final ServiceCall<R> call, final R defaultResult, final String message, final boolean unbindOnError, final boolean requireFullySetup) {
        synchronized (this.lock) {
            if (this.connection == null) {
                Log.w("EchoAccount", message + " failed: not bound to account service");
                return defaultResult;
            } else {
                return this.connection.invokeCall(call, defaultResult, message, unbindOnError, requireFullySetup);
            }
        }
    }

    /**
     * May throw RemoteException, which invokeCall catches and turns into the default result.
     */
    interface ServiceCall<R> {
        R call(IEchoAccountService service) throws RemoteException;
    }

    /**
     * 0 means setCallback succeeded. -1 means the bind was refused, setCallback failed, or the
     * service disconnected while setup was pending.
     */
    public interface InitCallback {
        public void onInit(int errorCode);
    }

    class AccountConnection implements ServiceConnection {
        private IEchoAccountService service;
        /**
         * One stub per connection. Sent both as the identity binder in requests and as the
         * callback registered by SetupTask.
         */
        private final IEchoAccountCallback.Stub callback = new ClientCallback(this);
        /**
         * True only after SetupTask's setCallback returned 0 for this connection.
         */
        private boolean connected;
        private SetupTask setupTask;

        AccountClient getAccountClient() {
            return AccountClient.this;
        }

        /**
         * Returns true when a setup task was still pending and got cancelled, meaning onInit has
         * not yet been reported. onPostExecute nulls setupTask, so a finished task yields false.
         */
        private boolean clearConnection() {
            synchronized (lock) {

                boolean cancelled = false;
                if (setupTask != null) {
                    cancelled = setupTask.cancel(false);
                    setupTask = null;
                }
                service = null;
                // The identity check stops a stale connection from detaching a newer current one.
                if (connection == this) connection = null;
                return cancelled;

            }
        }

        @Override
        public void onServiceConnected(ComponentName name, final IBinder binder) {
            // Replaces any earlier setup task. connected stays false until the new setCallback
            // round trip succeeds, so calls requiring full setup return their default.
            pendingConnection = null;
            Log.i("EchoAccount", "Connected to " + name);
            synchronized (lock) {
                // A cancelled AsyncTask skips onPostExecute. The old task's doInBackground also
                // checks isCancelled under the lock before calling the service.
                if (setupTask != null) setupTask.cancel(false);
                service = IEchoAccountService.Stub.asInterface(binder);
                connection = this;
                connected = false;
                setupTask = new SetupTask(name);
                setupTask.execute();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i("EchoAccount", "Asked to disconnect from " + componentName);
            // Failure is reported only if setup was interrupted. Once setup has reported, the
            // disconnect just clears state.
            if (clearConnection()) notifyInit(-1);
        }

        public IBinder getCallback() {
            return callback;
        }

        public boolean isConnected() {
            return service != null && connected;
        }

        /**
         * Called from invokeCall while the lock is held. After it, this connection is no longer
         * current.
         */
        public void unbind() {
            context.unbindService(this);
            clearConnection();
        }

        public <R> R invokeCall(final ServiceCall<R> call, final R defaultResult, final String message, final boolean unbindOnError, final boolean requireFullySetup) {
            synchronized (lock) {
                try {
                    if (service == null) {
                        Log.w("EchoAccount", message + " failed: mService is null");
                        return defaultResult;
                    }
                    if (requireFullySetup && !isConnected()) {
                        Log.w("EchoAccount", message + " failed: service connection not fully set up");
                        return defaultResult;
                    }
                    return call.call(service);
                } catch (RemoteException e) {
                    Log.e("EchoAccount", message + " failed", e);
                    // Drops this connection and starts a new bind. If that bind is refused,
                    // connect's notifyInit(-1) does nothing once init was already reported.
                    if (unbindOnError) {
                        unbind();
                        connect();
                    }
                    return defaultResult;

                }
            }
        }

        /**
         * Runs setCallback off the main thread and yields 0 on success or -1 on RemoteException.
         */
        private class SetupTask extends AsyncTask<Void, Void, Integer> {
            private final ComponentName componentName;

            public SetupTask(final ComponentName componentName) {
                this.componentName = componentName;
            }

            protected Integer doInBackground(Void... nothing) {
                synchronized (lock) {
                    // A task cancelled before starting returns without touching the service.
                    if (isCancelled()) return null;
                    try {
                        service.setCallback(getCallback(), callback);
                        Log.i("EchoAccount", "Set up connection to " + componentName);
                        return 0;
                    } catch (RemoteException e) {
                        Log.e("EchoAccount", "Error connecting to service, setCallback() failed");
                        return -1;
                    }
                }
            }

            /**
             * Runs on the main thread. It clears setupTask only if no newer task replaced it, then
             * records success as 0 and reports it.
             */
            protected void onPostExecute(Integer errorCode) {
                synchronized (lock) {
                    if (setupTask == this) setupTask = null;
                    connected = errorCode == 0;
                    notifyInit(errorCode);
                }
            }
        }
    }
}
