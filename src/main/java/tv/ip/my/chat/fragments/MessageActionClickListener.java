/*
 * Serves several buttons of ChatFragment2 through one click listener, with the mode fixed at
 * construction. Mode 0 asks for confirmation before deleting the selected messages. Mode 1 builds
 * a moderation popup for a single selected message. Any other mode hides the attachments panel.
 * The fragment's selection, chat controller and chat id are read at click time, so the listener
 * always sees the current state.
 */
package tv.ip.my.chat.fragments;

import tv.ip.my.fragments.PopupItemClickListener;
import android.app.AlertDialog;
import android.view.View;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.ChatMessage;

public final class MessageActionClickListener implements View.OnClickListener
{
    public final ChatFragment2 target;

    public final int mode;

    public MessageActionClickListener(final ChatFragment2 fragment, final int mode)
    {
        this.mode = mode;
        this.target = fragment;
    }

    @Override
    public final void onClick(final View v)
    {
        switch(this.mode)
        {
        case 0:
        {
            final String confirmationMsg;
            final String title;

            // For more than one selection, the count is formatted into the plural text; three
            // messages, for example, gives the plural title with 3 inserted. One or zero selected
            // messages use the singular wording.
            if (this.target.selectedMessages.size() > 1)
            {
                title = this.target.getString(R.string.delete_messages);
                confirmationMsg = String.format(this.target.getString(R.string.delete_messages_dialog_text), this.target.selectedMessages.size());
            }
            else
            {
                title = this.target.getString(R.string.delete_message);
                confirmationMsg = this.target.getString(R.string.delete_message_dialog_text);
            }

            // The dialog is stored on the fragment as errorDialog. Codes 1 and 0 let the shared
            // ClearHistoryDialogListener tell delete from cancel.
            this.target.errorDialog = new AlertDialog.Builder(this.target.getActivity())
                    .setTitle(title)
                    .setMessage(confirmationMsg)
                    .setPositiveButton(R.string.delete, new ClearHistoryDialogListener(this, 1))
                    .setNegativeButton(R.string.cancel, new ClearHistoryDialogListener(this, 0)).show();
            break;
        }
        case 1:
        {
            // The popup is only built for exactly one selected message; any other count leaves
            // this click without effect.
            if (this.target.selectedMessages.size() == 1)
            {
                final ChatMessage selectedMessage = (ChatMessage) target.selectedMessages.get(0);

                final PopupMenu popupMenu = new PopupMenu(this.target.getActivity(), v);
                popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(this, 0, selectedMessage));

                // Item ids 1 to 7 are what PopupItemClickListener receives, and the orders set
                // menu position. Users not logged in get an empty popup.
                if (this.target.chatController.isLoggedInUser())
                {
                    // Collaboration items need a moderator, a channel that is not closed and a
                    // chat id that fails the isSuffixLmn test. Ids 1 and 2 exclude each other,
                    // depending on whether the sender already has an entry.
                    if (this.target.chatController.isChannelModerator() && !this.target.chatController.channelModes.closed && !ChatController.isSuffixLmn(this.target.chatId))
                    {
                        if (!this.target.chatController.hasEntry(selectedMessage.sender, false))
                        {
                            popupMenu.getMenu().add(0, 1, 1, R.string.give_collaboration);
                        }
                        else
                        {
                            popupMenu.getMenu().add(0, 2, 1, R.string.remove_collaboration);
                        }
                    }

                    // No moderation actions on the user's own messages
                    if (!selectedMessage.sender.equalsIgnoreCase(this.target.chatController.getNick()))
                    {
                        if (!ChatController.isSuffixLmn(this.target.chatId) && this.target.chatController.isChannelModerator())
                        {
                            // Membership of the sender in channelModes.ids decides between
                            // offering promote, id 3, and remove, id 4.
                            if (!this.target.chatController.channelModes.ids.contains(selectedMessage.sender))
                            {
                                popupMenu.getMenu().add(0, 3, 2, R.string.promote_admin);
                            }
                            else
                            {
                                popupMenu.getMenu().add(0, 4, 2, R.string.remove_admin);
                            }

                            popupMenu.getMenu().add(0, 7, 5, R.string.ban);
                        }

                        // Mute and kick appear for any logged-in user on someone else's message.
                        // The order values place them after collaboration and admin and before
                        // ban.
                        popupMenu.getMenu().add(0, 5, 3, R.string.mute);
                        popupMenu.getMenu().add(0, 6, 4, R.string.kick);
                    }
                }

                popupMenu.show();
            }
            break;
        }
        default:
        {
            this.target.attachmentsPanel.setVisibility(View.GONE);
            break;
        }
        }
    }
}
