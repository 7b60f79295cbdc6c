/*
 * Runs a message loop on its own thread and installs, in the fragment held weakly, a camera
 * handler bound to that loop.
 */
package tv.ip.my.chat.fragments;

import android.os.Looper;

import java.lang.ref.WeakReference;

public final class LooperThread extends Thread {
    public boolean started = false;
    public final WeakReference handlerRef;
    public LooperThread(VideoCameraFragment fragment) {
        handlerRef = new WeakReference<>(fragment);
    }

    @Override
    public final void run() {
        Looper.prepare();
        ((VideoCameraFragment) handlerRef.get()).handler = new androidx.appcompat.app.CameraThreadHandler(this, Looper.myLooper());
        // Set only after the handler is assigned; loop() then blocks this thread until the looper
        // quits.
        started = true;
        Looper.loop();
    }
}
