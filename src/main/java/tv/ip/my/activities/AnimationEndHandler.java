/*
 * When an animation ends, marks a panel of the target activity as shown and restarts that panel's
 * hide countdown. kind selects which flag, handler and hide runnable are used, and delayMillis
 * sets the countdown length.
 */
package tv.ip.my.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * The activity type of target depends on kind: 0 and 1 need a HostActivity, and any other
 * value needs a CallActivity, or the cast fails.
 */
public final class AnimationEndHandler extends AnimatorListenerAdapter {
    public final int kind;
    public final BaseActivity target;
    public final long delayMillis;

    public AnimationEndHandler(BaseActivity activity, long duration, int kind) {
        this.kind = kind;
        this.target = activity;
        this.delayMillis = duration;
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        final long delayMillis = this.delayMillis;

        switch (kind) {
            case 0:
                super.onAnimationEnd(animation);
                final HostActivity activity0 = (HostActivity) target;
                activity0.overlayShown = true;
                // Cancelling before posting keeps at most one pending hide, so each finished
                // animation restarts the countdown instead of queueing extra hides.
                activity0.overlayHandler.removeCallbacks(activity0.hideOverlayRunnable);
                activity0.overlayHandler.postDelayed(activity0.hideOverlayRunnable, delayMillis);
                break;
            case 1:
                super.onAnimationEnd(animation);
                final HostActivity activity1 = (HostActivity) target;
                activity1.fullOverlayShown = true;
                activity1.leaveHandler.removeCallbacks(activity1.hideFullOverlayRunnable);
                // Here a delay of zero or less cancels the pending hide and posts none, leaving
                // the full overlay shown; e.g. delayMillis 0 keeps it up.
                if (delayMillis > 0)
                    activity1.leaveHandler.postDelayed(activity1.hideFullOverlayRunnable, delayMillis);
                break;
            default:
                super.onAnimationEnd(animation);
                final CallActivity activity2 = (CallActivity) target;
                activity2.controlsVisible = true;
                activity2.mainHandler.removeCallbacks(activity2.hideRunnable);
                // Unlike kind 1, this posts even for zero or negative delays, so the controls hide
                // as soon as the handler gets to it.
                activity2.mainHandler.postDelayed(activity2.hideRunnable, delayMillis);
                break;
        }
    }
}
