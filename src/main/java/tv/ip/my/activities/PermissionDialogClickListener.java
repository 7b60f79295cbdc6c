/*
 * Handles a dialog for private messages. Mode 0 dismisses it, and any other mode asks the owner's
 * MyPrivateMessageActivity for the microphone permission with its hideTask as the callback.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final PrivateMessageClickListener owner;

	public PermissionDialogClickListener(final PrivateMessageClickListener owner, final int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		switch (mode) {
			case 0: {
				dialogInterface.dismiss();
				return;
			}
			default: {
				final MyPrivateMessageActivity activity = this.owner.activity;
				activity.requestPermissionsDefault(activity.hideTask, "android.permission.RECORD_AUDIO");
				return;
			}
		}
	}
}
