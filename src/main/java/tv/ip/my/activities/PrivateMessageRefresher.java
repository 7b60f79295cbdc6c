/*
 * Refreshes the header of a private chat, reaching MyPrivateMessageActivity through the owner's
 * target field. Mode 0 sets the title to the contact name and then updates the avatar; any other
 * mode updates only the avatar.
 */
package tv.ip.my.activities;

import android.net.Uri;

import tv.ip.my.controller.ChatController;

public final class PrivateMessageRefresher implements Runnable
{
	public final int mode;
	public final ResponseHandler owner;

	public PrivateMessageRefresher(final ResponseHandler owner, final int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				final MyPrivateMessageActivity activity = (MyPrivateMessageActivity)owner.target;
				activity.titleView.setText(activity.contactName);
				final MyPrivateMessageActivity myPrivateMessageActivity = (MyPrivateMessageActivity)owner.target;
				// In read-only settings the avatar is drawn from the target user and contact name
				// as initials instead of being loaded from a URL.
				if (myPrivateMessageActivity.controller.settings.isReadOnly()) {
					myPrivateMessageActivity.avatarView.setInitialsImage(myPrivateMessageActivity.targetUser, myPrivateMessageActivity.contactName);
					return;
				}
				// The thumbnail URL comes from the shared ChatController instance's settings, not
				// from the activity's own controller.
				myPrivateMessageActivity.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(myPrivateMessageActivity.targetUser)));
				return;
			}
			default: {
				final boolean readOnly = ((MyPrivateMessageActivity)owner.target).controller.settings.isReadOnly();
				final MyPrivateMessageActivity myPrivateMessageActivity = (MyPrivateMessageActivity)owner.target;
				if (readOnly) {
					myPrivateMessageActivity.avatarView.setInitialsImage(myPrivateMessageActivity.targetUser, myPrivateMessageActivity.contactName);
					return;
				}
				myPrivateMessageActivity.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(myPrivateMessageActivity.targetUser)));
				return;
			}
		}
	}
}
