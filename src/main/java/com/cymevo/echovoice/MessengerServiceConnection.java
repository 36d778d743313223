/*
 * Connects EchoVoiceService to a remote service through a Messenger. On connect it wraps the
 * binder and sends preference and credentials requests; on disconnect it clears the messenger.
 */
package com.cymevo.echovoice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class MessengerServiceConnection implements ServiceConnection
{
    final EchoVoiceService service;

    MessengerServiceConnection(final EchoVoiceService svc)
    {
        this.service = svc;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder binder)
    {
        this.service.serviceMessenger = new Messenger(binder);
        this.service.sendPreferencesRequest();
        this.service.sendCredentialsRequest();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name)
    {
        // A null messenger marks the remote side as gone until the next onServiceConnected sets it
        // again.
        this.service.serviceMessenger = null;
    }
}
