package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver hook of a screen or service: the kind picks the owner (3 the
 * download-complete receiver of BaseActivity, 4 the receiver of MyRegistrationActivity, 6 the
 * camera overlay's callback). Their calls show no handling of the broadcast, so it changes
 * nothing here.
 */
public final class AppBroadcastReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object owner;

    public AppBroadcastReceiver(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
