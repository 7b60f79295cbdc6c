/*
 * Dispatches clicks on a video attachment by kind. Kind 0 calls openVideo with no check, kind 1
 * opens the video viewer, and any other kind resumes the download; the last two act only when
 * ChatDatabase does not hold the sender as a blocked User.
 */
package tv.ip.my.model.chatAttachments;

import android.view.View;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.User;

public final class AttachmentMenuClickListener implements View.OnClickListener {
	public final int kind;
	public final ChatAttachmentItem owner;

	public AttachmentMenuClickListener(ChatAttachmentItem owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (this.kind) {
		case 0:
			this.owner.openVideo();
			break;
		case 1:
			User user = ChatDatabase.instance.getUserByNick(this.owner.message.sender);
			if (user == null || !user.blocked) {
				this.owner.openVideoViewer();
			}
			break;
		default:
			User user2 = ChatDatabase.instance.getUserByNick(this.owner.message.sender);
			if (user2 == null || !user2.blocked) {
				this.owner.resumeDownload();
			}
			break;
		}
	}
}
