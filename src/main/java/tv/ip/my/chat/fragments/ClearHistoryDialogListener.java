/*
 * Dialog button handler working on the target fragment of a MessageActionClickListener. Action 0
 * only dismisses. Any other action deletes the selected messages. It removes the local media file
 * of each qualifying message and collects every sequence number. It then passes them to
 * deleteMessages, refreshes the adapter and clears the selection before dismissing.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;

import tv.ip.my.model.ChatMessage;

public final class ClearHistoryDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MessageActionClickListener holder;

    public ClearHistoryDialogListener(MessageActionClickListener holder, int action) {
        this.action = action;
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        MessageActionClickListener chatHolder = this.holder;
        switch (action) {
            case 0:
                dialogInterface.dismiss();
                return;
            default:
                ArrayList sequences = new ArrayList();
                Iterator iterator = chatHolder.target.selectedMessages.iterator();
                while (iterator.hasNext()) {
                    ChatMessage chatMessage = (ChatMessage) iterator.next();
                    // Only incoming or downloaded messages get their file removed, and only for
                    // media types that map to 1, 2, 3 or 5; other types keep their file.
                    if (chatMessage.isIncoming() || chatMessage.mediaDownloaded) {
                        int contentType = androidx.compose.ui.node.IntEnum.ordinal(com.google.gson.stream.IntEnumHelpers.mediaTypeValue(chatMessage.mediaType));
                        if (contentType == 1 || contentType == 2 || contentType == 3 || contentType == 5) {
                            kotlinx.coroutines.channels.CommonUtils.deleteMediaFile(chatHolder.target.getActivity(), chatMessage.mediaUri);
                        }
                    }
                    // Every selected message's sequence is collected, whether or not a file was
                    // deleted.
                    sequences.add(Long.valueOf(chatMessage.sequence));
                }
                // Deletion comes before the adapter refresh and clearSelection, so the list
                // redraws without the deleted rows and the selection is emptied only after it has
                // been read.
                chatHolder.target.deleteMessages(sequences);
                chatHolder.target.chatAdapter.notifyDataSetChanged();
                chatHolder.target.clearSelection();
                dialogInterface.dismiss();
                return;
        }
    }
}
