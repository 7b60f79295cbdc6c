/*
 * Closes the quiz on HostActivity, reached through the owner's target field, and for any mode
 * other than 0 then opens ProfileActivity for editing. Both paths clear quizActive and dismiss any
 * quiz dialog before turning quiz mode off. They also reset the orientation to the user's choice.
 */
package tv.ip.my.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import tv.ip.box.R;

public final class ProfileOptionClickListener implements View.OnClickListener
{
	public final int mode;
	public final androidx.core.provider.ResultRunnable owner;

	public ProfileOptionClickListener(final androidx.core.provider.ResultRunnable owner, final int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(final View view) {
		final int mode = this.mode;
		final androidx.core.provider.ResultRunnable owner = this.owner;
		switch (mode) {
			case 0: {
				final HostActivity host = (HostActivity)owner.target;
				host.quizActive = false;
				final boolean canShowLandscape = host.getResources().getBoolean(R.bool.can_show_quiz_landscape);
				final Object target = owner.target;
				// The orientation is reset only when the can_show_quiz_landscape resource is
				// false; otherwise it is left as it is.
				if (!canShowLandscape) {
					((HostActivity)target).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				final HostActivity activity = (HostActivity)target;
				final Dialog quizDialog = activity.quizDialog;
				if (quizDialog != null) {
					quizDialog.dismiss();
				}
				activity.setQuizMode(false);
				return;
			}
			default: {
				final HostActivity host = (HostActivity)owner.target;
				host.quizActive = false;
				final boolean canShowLandscape = host.getResources().getBoolean(R.bool.can_show_quiz_landscape);
				final Object target = owner.target;
				if (!canShowLandscape) {
					((HostActivity)target).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				final HostActivity activity = (HostActivity)target;
				final Dialog quizDialog = activity.quizDialog;
				if (quizDialog != null) {
					quizDialog.dismiss();
				}
				activity.setQuizMode(false);
				// The profile screen starts only after quiz mode is off, with EXTRA_EDIT_PROFILE
				// set to true.
				final Intent intent = new Intent(activity, ProfileActivity.class);
				intent.putExtra("EXTRA_EDIT_PROFILE", true);
				activity.startActivity(intent);
				return;
			}
		}
	}
}
