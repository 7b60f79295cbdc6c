/*
 * Handles a menu item by asking for confirmation in an alert built from the stored title and
 * message. The yes and cancel buttons each get a DialogActionListener holding this object, with
 * codes 1 and 0.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.view.MenuItem;

import tv.ip.box.R;
import tv.ip.my.model.ConversationEntry;

public final class ConfirmMenuItemListener implements MenuItem.OnMenuItemClickListener {
	public final ConversationListFragment2 owner;
	public final String msgConfirmationDelete;
	public final String msgConfirmationTitle;
	public final ConversationEntry channel;

	public ConfirmMenuItemListener(final ConversationListFragment2 owner,
								   final String msgConfirmationTitle,
								   final String msgConfirmationDelete,
								   final ConversationEntry channel) {
		this.owner = owner;
		this.msgConfirmationTitle = msgConfirmationTitle;
		this.msgConfirmationDelete = msgConfirmationDelete;
		this.channel = channel;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		
		new AlertDialog.Builder(owner.getActivity())
		.setTitle(msgConfirmationTitle)
		.setMessage(msgConfirmationDelete)
		.setPositiveButton(R.string.yes, new DialogActionListener(this, 1))
		.setNegativeButton(R.string.cancel, new DialogActionListener(this, 0))
		.show();
		
		// Returning false leaves the click unconsumed, so Android still passes it on to other
		// handlers for the item.
		return false;
	}
}
