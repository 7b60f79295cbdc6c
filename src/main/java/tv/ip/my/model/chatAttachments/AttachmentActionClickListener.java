/*
 * Handles clicks on a chat attachment for its ChatAttachmentItem. If ChatDatabase does not hold
 * the sender as blocked, kind 0 opens the PDF when it is incoming without an explicit target or
 * already downloaded, and starts a download otherwise; every other kind starts a download.
 */
package tv.ip.my.model.chatAttachments;

import android.view.View;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.User;

public final class AttachmentActionClickListener implements View.OnClickListener {
	public final int kind;
	public final ChatAttachmentItem owner;

	public AttachmentActionClickListener(ChatAttachmentItem owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (this.kind) {
		case 0:
			User user = ChatDatabase.instance.getUserByNick(this.owner.message.sender);
			// A sender with no stored User counts as not blocked; a click on a blocked sender's
			// attachment does nothing.
			if (user == null || !user.blocked) {
				ChatMessage chatMessage = this.owner.message;
				if ((chatMessage.isIncoming() && !chatMessage.hasExplicitTarget) || chatMessage.mediaDownloaded) {
					this.owner.openPdf();
				} else {
					this.owner.startDownload();
				}
			}
			break;
		default:
			User user2 = ChatDatabase.instance.getUserByNick(this.owner.message.sender);
			if (user2 == null || !user2.blocked) {
				this.owner.startDownload();
			}
			break;
		}
	}
}
