/*
 * Handles a button of a confirmation dialog about a group channel, with the action fixed at
 * construction. Action 0 only dismisses the dialog. Any other action finds the group by the
 * channel's target id and picks one server call: for an archived group with more than one member
 * it transfers the group, for an archived group with at most one member it leaves, and otherwise
 * it deletes the group. In every non-zero case the dialog is dismissed and the owner schedules a
 * refresh.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

import tv.ip.my.activities.ResultCallback;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.Chat;
import tv.ip.my.model.User;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ConfirmMenuItemListener confirm;
    public DialogActionListener(ConfirmMenuItemListener confirmMenuItemListener, int numberOfInvitesSent) {
        this.action = numberOfInvitesSent;
        this.confirm = confirmMenuItemListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int dialogInterfaceValue) {
        switch (this.action) {
            case 0: {
                dialogInterface.dismiss();
                return;
            }
            default: {
                ChatDatabase chatDatabase = ChatDatabase.instance;
                ConfirmMenuItemListener confirmMenuItemListener = this.confirm;
                Chat chat = chatDatabase.getGroupById(confirmMenuItemListener.channel.targetId);
                ConversationListFragment2 conversationListFragment2 = confirmMenuItemListener.owner;
                // If no group matches, no server call is made, but the dialog is still dismissed
                // and a refresh scheduled.
                if (chat != null) {
                    int requestCode = ConversationListFragment2.groupRequestCode;
                    ResultCallback resultCallback = new ResultCallback(conversationListFragment2, 4, chat);
                    ArrayList users = ChatDatabase.instance.getGroupUsers(chat.chatId);
                    if (chat.archived && users.size() > 1) {
                        int index = 0;
                        String nick;
                        // Walks the member list in order and stops at the first nick that differs
                        // from the own nick, ignoring case; members [me, ana, bo] with own nick ME
                        // pick ana as the new owner.
                        while (true) {
                            nick = ((User) users.get(index)).nick;
                            if (!nick.equalsIgnoreCase(conversationListFragment2.controller.getOwnNick())) {
                                break;
                            }
                            index++;
                        }
                        conversationListFragment2.controller.dataStore.transferGroup(chat.chatId, nick, resultCallback);
                    } else if (chat.archived && users.size() <= 1) {
                        conversationListFragment2.controller.dataStore.leaveGroup(chat.chatId, resultCallback);
                    } else {
                        String chatId = chat.chatId;
                        String currentServer = conversationListFragment2.controller.getOwnNick();
                        // Deletion builds a new callback from code 5 and the chat id string, while
                        // transfer and leave keep the code 4 callback that carries the Chat
                        // itself.
                        resultCallback = new ResultCallback(conversationListFragment2, 5, chatId);
                        conversationListFragment2.controller.dataStore.deleteGroup(chatId, currentServer, resultCallback);
                    }
                }
                dialogInterface.dismiss();
                int requestCode = ConversationListFragment2.groupRequestCode;
                // Runs whether or not a group was found or a call was made.
                conversationListFragment2.scheduleRefresh();
            }
        }
    }
}
