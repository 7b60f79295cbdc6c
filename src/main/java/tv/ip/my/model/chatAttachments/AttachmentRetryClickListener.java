/*
 * Routes a click to the owning attachment by kind: 0 starts a download through
 * startDownloadIfAllowed, and any other kind opens the image viewer. Both are skipped when
 * ChatDatabase holds the sender as a blocked User.
 */
package tv.ip.my.model.chatAttachments;

import android.view.View;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.User;

public final class AttachmentRetryClickListener implements View.OnClickListener {
	public final int kind;
	public final ChatAttachmentItem owner;

	public AttachmentRetryClickListener(ChatAttachmentItem owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (this.kind) {
		case 0:
			User user = ChatDatabase.instance.getUserByNick(this.owner.message.sender);
			if (user == null || !user.blocked) {
				this.owner.startDownloadIfAllowed();
			}
			break;
		default:
			User user2 = ChatDatabase.instance.getUserByNick(this.owner.message.sender);
			if (user2 == null || !user2.blocked) {
				this.owner.openImageViewer();
			}
			break;
		}
	}
}
