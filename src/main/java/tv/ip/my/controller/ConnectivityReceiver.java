/*
 * Forwards every broadcast intent it receives, unchanged, to the shared EventBus instance for its
 * subscribers.
 */
package tv.ip.my.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.ip.my.util.EventBus;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        EventBus.instance.post(intent);
    }
}
