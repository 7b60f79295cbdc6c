/*
 * Asks for confirmation before running a custom action on a conversation from a context menu. The
 * dialog title, message and yes-button label are built from itemName. Both buttons get a
 * RemoveGroupDialogListener that holds this listener: mode 1 for confirm, mode 0 for cancel.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.view.MenuItem;

import tv.ip.box.R;
import tv.ip.my.model.ConversationEntry;

public final class ConversationActionListener implements MenuItem.OnMenuItemClickListener {

    public final ConversationListFragment2 owner;
    public final String itemName;
    public final ConversationEntry item;

    public ConversationActionListener(ConversationListFragment2 owner, String itemName, ConversationEntry item) {
        this.owner = owner;
        this.itemName = itemName;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // For itemName "Archive" the title is "Archive " plus the conversation string, and the
        // positive button reads the yes string followed by ", archive!".
        new AlertDialog.Builder(owner.getActivity())
                .setTitle(itemName + " " + owner.getString(R.string.conversation))
                .setMessage(String.format(owner.getString(R.string.conversation_custom_action_dialog_text), itemName.toLowerCase()))
                .setPositiveButton(owner.getString(R.string.yes) + ", " + itemName.toLowerCase() + "!", new RemoveGroupDialogListener(this, 1))
                .setNegativeButton(R.string.cancel, new RemoveGroupDialogListener(this, 0))
                .show();
        // Returning false leaves the click unconsumed by this handler.
        return false;
    }
}
