/*
 * Animates a view's top margin from startMargin to endMargin by rewriting its FrameLayout
 * parameters on each animation frame. It can also apply the same parameters to a second view. The
 * action given at construction picks a branch, but every branch computes the margin the same way.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public final class MarginAnimation extends Animation {
    public final int action;
    public final int startMargin;
    public final int endMargin;
    public final View view;
    public final View secondView;

    public MarginAnimation(final int startMargin, final int endMargin, final View view, final View view2, final int action) {
        super();
        this.action = action;
        this.startMargin = startMargin;
        this.endMargin = endMargin;
        this.view = view;
        this.secondView = view2;
    }

    @Override
    public final void applyTransformation(final float interpolatedTime, final Transformation transformation) {
        switch (this.action) {
            case 0: {
                // The view must carry FrameLayout.LayoutParams, or the cast throws.
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.view.getLayoutParams();
                // Linear interpolation: with start 0, end 200 and interpolatedTime 0.25, the
                // margin is (200-0)*0.25+0 = 50, and the int cast truncates toward zero.
                layoutParams.topMargin = (int)((this.endMargin - this.startMargin) * interpolatedTime + this.startMargin);
                this.view.setLayoutParams(layoutParams);
                if (this.secondView != null) {
                    // The second view receives the very same LayoutParams object, so it gets the
                    // first view's margin and every other field.
                    this.secondView.setLayoutParams(layoutParams);
                }
                return;
            }
            default: {
                final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)this.view.getLayoutParams();
                layoutParams.topMargin = (int)((this.endMargin - this.startMargin) * interpolatedTime + this.startMargin);
                this.view.setLayoutParams(layoutParams);
                if (this.secondView != null) {
                    this.secondView.setLayoutParams(layoutParams);
                }
            }
        }
    }
}
