package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler of the camera thread (a LooperThread) on that thread's looper; the camera fragment
 * posts its work to it and clears it on release.
 */
public final class CameraThreadHandler extends Handler {
    public final Object thread;

    public CameraThreadHandler(Object thread, Looper looper) {
        super(looper);
        this.thread = thread;
    }
}
