/*
 * Runs one of three steps on a ChatFragment. Action 0 asks the hub connection's communicator about
 * the online state of the chat id. While ChatDatabase.isIrmUser returns true for that id, action 0
 * repeats every 5 seconds on typingHandler. Action 1 sends a TYPING STOP notice unless typing is
 * paused or disabled, and marks it as sent. Any other action scrolls the chat list to the latest
 * message that is neither direction 1 nor media type 5.
 */
package tv.ip.my.chat.fragments;

import java.util.ArrayList;
import java.util.List;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;

public final class TypingIndicatorRunnable implements Runnable {
    public final int action;
    public final ChatFragment target;

    public TypingIndicatorRunnable(ChatFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        ChatFragment target = this.target;
        switch (action) {
            case 0:
                ChatController chatController = target.chatController;
                String chatId = target.chatId;
                ArrayList<String> users = new ArrayList<>();
                users.add(chatId);
                chatController.hub.connection.getComunicator().requestCheckOnlineUsers(users);
                // Removing this runnable before reposting keeps a single pending check even if it
                // was posted more than once.
                target.typingHandler.removeCallbacks(this);
                if (ChatDatabase.instance.isIrmUser(target.chatId)) {
                    // Once isIrmUser returns false, the chain stops, since nothing reposts it.
                    target.typingHandler.postDelayed(this, 5000L);
                    return;
                }
                return;
            case 1:
                if (!target.typingPaused && !target.typingDisabled) {
                    // Builds the notice text "TYPING STOP".
                    String mode = String.format("%s STOP", "TYPING");
                    target.chatController.sendNotice(mode, target.chatId, false);
                    // typingStopped true and typingSent false record that the stop notice went
                    // out.
                    target.typingStopped = true;
                    target.typingSent = false;
                    return;
                }
                return;
            default:
                int position = target.chatAdapter.getCount() - 1;
                List messages = target.messages;
                // The loop scans backward and stops at the first match. So position ends on the
                // latest message that is neither direction 1 nor type 5. With no such message it
                // stays on the last adapter item.
                for (int index = messages.size() - 1; index >= 0; index--) {
                    if (((ChatMessage) messages.get(index)).direction != 1 && ((ChatMessage) messages.get(index)).mediaType != 5) {
                        position = index;
                        break;
                    }
                }
                target.chatListView.setSelection(position);
                return;
        }
    }
}
