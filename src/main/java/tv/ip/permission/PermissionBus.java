package tv.ip.permission;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The one event bus that carries PermissionState from PermissionActivity to the waiting
 * Permission objects. Otto delivers on the main thread only, so a post from another thread is
 * handed to the main looper.
 */
public class PermissionBus extends Bus {
    public static PermissionBus instance;
    public final Handler mainThread = new Handler(Looper.getMainLooper());

    public static PermissionBus getInstance() {
        if (instance == null) {
            instance = new PermissionBus();
        }
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    PermissionBus.super.post(event);
                }
            });
        }
    }
}
