package androidx.swiperefreshlayout.widget;

import android.view.animation.Animation;

/**
 * Listener of the picture-in-picture margin animation of the video channel (kind 2); owner is the
 * fragment. The animation itself moves the view, so its events change nothing here.
 */
public final class MarginAnimationListener implements Animation.AnimationListener {
    public final int kind;
    public final Object owner;

    public MarginAnimationListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
