/*
 * Stand-in for the lexun fork of the support library's LocalBroadcastManager
 * (lexun.android.support.v4.content.LocalBroadcastManager): hands each call on to the served
 * android.support.v4.content.LocalBroadcastManager of the same context.
 */
package lexun.android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class LocalBroadcastManager {

    private static LocalBroadcastManager instance;

    private final android.support.v4.content.LocalBroadcastManager target;

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalBroadcastManager(context.getApplicationContext());
        }
        return instance;
    }

    private LocalBroadcastManager(Context appContext) {
        target = android.support.v4.content.LocalBroadcastManager.getInstance(appContext);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        target.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        target.unregisterReceiver(receiver);
    }

    public boolean sendBroadcast(Intent intent) {
        return target.sendBroadcast(intent);
    }
}
