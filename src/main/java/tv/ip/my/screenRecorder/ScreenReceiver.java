/*
 * Broadcast receiver that holds a context and a registration flag; onReceive ignores every intent.
 */
package tv.ip.my.screenRecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ScreenReceiver extends BroadcastReceiver {
    public Context context;
    public boolean registered;

    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
