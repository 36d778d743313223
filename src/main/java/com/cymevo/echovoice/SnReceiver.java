/*
 * Receives ACTION_BROADCAST_SN broadcasts and passes their sn, key and keyType extras to the
 * listener, but only when the packageName extra equals this app's package.
 */
package com.cymevo.echovoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class SnReceiver extends BroadcastReceiver {
    private final SnListener listener;

    public interface SnListener {
        void onSnReceived(String sn, String key, int keyType);
    }

    public SnReceiver(SnListener listener) {
        this.listener = listener;
    }

    public IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cymevo.echoaccount.ACTION_BROADCAST_SN");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.cymevo.echoaccount.ACTION_BROADCAST_SN")) {
                String pkg = intent.getStringExtra("packageName");
                // TextUtils.equals handles null, so a broadcast without packageName fails this
                // check instead of throwing.
                if (TextUtils.equals(pkg, context.getPackageName())) {
                    String sn = intent.getStringExtra("sn");
                    String key = intent.getStringExtra("key");
                    // A missing keyType reads as 0; sn and key may be null.
                    int keyType = intent.getIntExtra("keyType", 0);
                    listener.onSnReceived(sn, key, keyType);
                }
            }
        }
    }
}
