/*
 * Reports a long click on a chat attachment row by passing the row's stored position to the
 * owner's chatListener.
 */
package tv.ip.my.model.chatAttachments;

import android.view.View;

public final class AttachmentLongClickListener implements View.OnLongClickListener {
	public final int kind;
	/**
	 * The field is typed as ChatItem, but every long click casts it to ChatAttachmentItem, so any
	 * other ChatItem subtype throws ClassCastException here.
	 */
	public final ChatItem owner;
	public final int position;

	public AttachmentLongClickListener(ChatItem owner, int position, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.position = position;
	}

	@Override
	public final boolean onLongClick(View v) {
		int mode = kind;
		int position = this.position;
		// Every kind, unknown ones included, makes the same setItemState(position, true) call and
		// returns false, so the framework treats the long click as not consumed.
		switch (mode) {
			case 0:
				((ChatAttachmentItem)this.owner).chatListener.setItemState(position, true);
				return false;
			case 1:
				((ChatAttachmentItem)this.owner).chatListener.setItemState(position, true);
				return false;
			case 2:
				((ChatAttachmentItem)this.owner).chatListener.setItemState(position, true);
				return false;
			case 3:
				((ChatAttachmentItem)this.owner).chatListener.setItemState(position, true);
				return false;
			case 4:
				((ChatAttachmentItem)this.owner).chatListener.setItemState(position, true);
				return false;
			case 5:
				((ChatAttachmentItem)this.owner).chatListener.setItemState(position, true);
				return false;
			default:
				((ChatAttachmentItem)this.owner).chatListener.setItemState(position, true);
				return false;
		}
	}
}
