/*
 * Hides part of the call screen when an animation ends: mode 0 removes the button panel from
 * layout and marks the controls hidden, mode 1 removes the top view, and any other mode only runs
 * the base handler.
 */
package tv.ip.my.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class CallAnimatorListener extends AnimatorListenerAdapter {
	public final int mode;
	public final CallActivity activity;

	public CallAnimatorListener(final CallActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(final Animator animation) {
		switch (this.mode) {
		case 0:
			super.onAnimationEnd(animation);
			this.activity.buttonsView.setVisibility(View.GONE);
			this.activity.controlsVisible = false;
			return;
		case 1:
			super.onAnimationEnd(animation);
			this.activity.topView.setVisibility(View.GONE);
			return;
		default:
			super.onAnimationEnd(animation);
		}
	}
}
