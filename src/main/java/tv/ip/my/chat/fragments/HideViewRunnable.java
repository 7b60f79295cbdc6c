/*
 * Runs one of two steps on a WebViewFragment. Action 0 dispatches a synthetic down/up touch pair
 * to the web view and then recycles both events. Any other action hides the overlay and cancels
 * its pending hideOverlayTask, but only while accessibility is not active; with accessibility on,
 * the overlay stays visible.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.view.MotionEvent;

import tv.ip.my.controller.ChatController;

public final class HideViewRunnable implements Runnable {
    public final int action;
    public final WebViewFragment target;

    public HideViewRunnable(WebViewFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        WebViewFragment target = this.target;
        switch (action) {
            case 0:
                // Sends a synthetic down/up touch far outside the visible area to the web view.
                try {
                    MotionEvent Down = MotionEvent.obtain(0L, 1L, MotionEvent.ACTION_DOWN, -100000.0f, 0.0f, 0);
                    MotionEvent Up = MotionEvent.obtain(0L, 1L, MotionEvent.ACTION_UP, 0.0f, -100000.0f, 0);
                    target.webView.dispatchTouchEvent(Down);
                    target.webView.dispatchTouchEvent(Up);
                    // Events from obtain are returned to the pool once dispatched and are not used
                    // again.
                    Up.recycle();
                    Down.recycle();
                    return;
                }
                catch (Exception e) {
                    // Exceptions during dispatch are ignored, so this runnable does not throw.
                    return;
                }
            default:
                if (!ChatController.instance.isAccessibilityActive()) {
                    target.overlay.setVisibility(View.GONE);
                    // Removing hideOverlayTask stops a queued run of the same hide from firing
                    // after the overlay is already gone.
                    target.mainHandler.removeCallbacks(target.hideOverlayTask);
                    return;
                }
                return;
        }
    }
}
