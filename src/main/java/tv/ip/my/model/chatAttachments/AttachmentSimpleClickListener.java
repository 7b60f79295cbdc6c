/*
 * Click handler whose kind 0 restarts the owner's download; other kinds take no action on the
 * attachment.
 */
package tv.ip.my.model.chatAttachments;

import android.view.View;

public final class AttachmentSimpleClickListener implements View.OnClickListener {
	public final int kind;
	public final ChatAttachmentItem owner;

	public AttachmentSimpleClickListener(ChatAttachmentItem owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		switch (this.kind) {
		case 0:
			// Unlike the other attachment listeners, this one looks up no blocked sender before
			// restarting.
			this.owner.restartDownload();
			break;
		default:
			this.owner.getClass();
			break;
		}
	}
}
