package androidx.swiperefreshlayout.widget;

import android.view.animation.Animation;

/**
 * Listener of the picture-in-picture margin animation of the video channel (kind 2); b is the
 * fragment. The animation itself moves the view, so its events change nothing here.
 */
public final class f implements Animation.AnimationListener {
    public final int a;
    public final Object b;

    public f(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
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
