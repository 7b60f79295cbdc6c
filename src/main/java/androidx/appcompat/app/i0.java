package androidx.appcompat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver hook of a screen or service: the kind in a picks the owner in b (3 the
 * download-complete receiver of BaseActivity, 4 the receiver of MyRegistrationActivity, 6 the
 * camera overlay's callback). Their calls show no handling of the broadcast, so it changes
 * nothing here.
 */
public final class i0 extends BroadcastReceiver {
    public final int a;
    public final Object b;

    public i0(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
    }
}
