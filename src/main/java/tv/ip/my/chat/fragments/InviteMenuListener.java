/*
 * Handles a choice from the popup menu of one invite shown in an InviteListFragment. Item 1 shares
 * the invite link as text. Item 2 opens the edit view for the invite and stores it as the
 * fragment's selected invite. Item 3 asks for confirmation before deleting. Any other id does
 * nothing.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.view.MenuItem;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.activities.DialogClickListener2;
import tv.ip.my.activities.DismissClickListener2;
import tv.ip.my.controller.ChatController;
import tv.ip.my.invite.Invite;

public final class InviteMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final InviteListFragment fragment;
    public final Invite invite;

    public InviteMenuListener(InviteListFragment inviteListFragment, Invite invite) {
        this.fragment = inviteListFragment;
        this.invite = invite;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        InviteListFragment inviteListFragment = this.fragment;
        int itemId = menuItem.getItemId();
        Invite invite = this.invite;
        // The ids are tested in the order 1, 2, 3, and an unmatched id falls through to the
        // return.
        if (itemId != 1) {
            if (itemId != 2) {
                if (itemId == 3) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(inviteListFragment.getContext());
                    builder.setTitle(R.string.delete_invite);
                    // Group channels get their own delete message; all other channels get the
                    // plain one.
                    builder.setMessage(ChatController.instance.isGroupChannel() ? R.string.delete_ephemeral_invite_message : R.string.delete_invite_message);
                    // Nothing is deleted here. The work goes to the confirm button's listener,
                    // which receives the fragment and this invite.
                    builder.setPositiveButton(R.string.yes_delete, new DialogClickListener2(inviteListFragment, 2, invite));
                    builder.setNegativeButton(R.string.cancel, new DismissClickListener2(8));
                    builder.show();
                }
            } else {
                // The edit view is bound before the invite is recorded as selected.
                inviteListFragment.bindEditView(invite, false);
                inviteListFragment.selectedInvite = invite;
            }
        } else {
            // The shared text is the localized message, a blank line, then the link, as in
            // "message\n\nlink".
            String format = String.format("%s\n\n%s", new Object[]{inviteListFragment.getString(R.string.share_invite_message), invite.link});
            Context context = inviteListFragment.getContext();
            String string = inviteListFragment.getString(R.string.share_invite_subject);
            ChatController.shareText(context, format, string);
        }
        // Returning false reports the click as not consumed to PopupMenu.
        return false;
    }
}
