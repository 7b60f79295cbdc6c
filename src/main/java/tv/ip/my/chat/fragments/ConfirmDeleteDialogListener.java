/*
 * Dialog button handler for a BaseChatFragment in which only action 7 does work; every other
 * action just dismisses. For each selected message, action 7 removes the local media file where it
 * qualifies and deletes the row from ChatDatabase by sequence. It then asks the web chat manager,
 * if present, to delete the same messages for the chat, resets the selection state and dismisses.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.webchat.WebChatManager;

public final class ConfirmDeleteDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final BaseChatFragment fragment;

    public ConfirmDeleteDialogListener(BaseChatFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.action) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                dialogInterface.dismiss();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                dialogInterface.dismiss();
                return;
            case 5:
                dialogInterface.dismiss();
                return;
            case 6:
                dialogInterface.dismiss();
                return;
            case 7:
                BaseChatFragment baseChatFragment = this.fragment;
                // The selection is iterated directly, so it must not change during the loop;
                // clearing it waits until after the web chat call.
                for (ChatMessage message : (ArrayList<ChatMessage>) baseChatFragment.selectedMessages) {
                    if (message.isIncoming() || message.mediaDownloaded) {
                        int contentType = androidx.compose.ui.node.IntEnum.ordinal(com.google.gson.stream.IntEnumHelpers.mediaTypeValue(message.mediaType));
                        // Only incoming or downloaded messages whose media type maps to 1, 2, 3, 5
                        // or 13 have their file removed.
                        if (contentType == 1 || contentType == 2 || contentType == 3 || contentType == 5 || contentType == 13) {
                            kotlinx.coroutines.channels.CommonUtils.deleteMediaFile(baseChatFragment.getActivity(), message.mediaUri);
                        }
                    }
                    // The database row is deleted for every selected message, whatever its media
                    // type.
                    ChatDatabase.instance.deleteMessage(message.sequence);
                }
                ChatController chatController = baseChatFragment.chatController;
                String chatId = baseChatFragment.chatId;
                ArrayList selectedMessages = baseChatFragment.selectedMessages;
                try {
                    WebChatManager webChat = chatController.webChat;
                    if (webChat != null) {
                        // A new ArrayList copy is passed, so later changes to selectedMessages do
                        // not reach the list given to deleteMessages.
                        webChat.deleteMessages(chatId, new ArrayList<>(selectedMessages), false);
                    }
                } catch (Exception e) {
                }
                // Selection mode is left and cleared only after both deletions, since both read
                // selectedMessages.
                baseChatFragment.onSelectionChanged(false, true);
                baseChatFragment.clearSelection();
                dialogInterface.dismiss();
                return;
            case 8:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                return;
        }
    }
}
