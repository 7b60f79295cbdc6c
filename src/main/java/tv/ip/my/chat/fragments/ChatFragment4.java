/*
 * Limits how many chat messages a user who is neither premium nor a moderator can send per day in
 * a channel, by choosing which input panel is shown. Each send override first calls the
 * superclass, then counts the send for non-premium users, then calls setExpanded(true) so the
 * panel is worked out again from the count stored in ChatDatabase. onCreate clears that
 * per-channel count once a new day has begun. channelName is set in onCreate, refreshed in
 * onResume, and is the key for every count lookup. The daily limit comes from the conference
 * manager for channels that pass isSuffixLmn, and from the global settings otherwise.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ButtonClickListener;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public class ChatFragment4 extends ChatFragment2 {

    public static final int DEFAULT_LIMIT = 0;

    /**
     * Key for the sent-message count and last-sent timestamp in ChatDatabase; null until onCreate
     * runs.
     */
    public String channelName;
    /**
     * Set to false whenever the daily limit decides the panel, whether the result is the limited
     * send button or the locked note.
     */
    public boolean inputShown = true;
    /**
     * While true, setExpanded returns at once, so neither the moderator path nor the limit logic
     * runs.
     */
    public boolean inputLocked = false;

    @Override
    public final void setExpanded(boolean expanded) {
        if (inputLocked) {
            return;
        }
        // The admin-lock message is the default note; it is replaced only when the daily count is
        // used up.
        String lockedText = getString(R.string.chat_locked_by_admin);
        // Without the send panel nothing is changed, so the limit views are never touched either.
        if (sendMessagePanel2 == null) {
            return;
        }
        try {
            // The limited-send view is hidden first so that the moderator and unlimited paths fall
            // back to the superclass layout without it.
            View panel = limitedMessagesView;
            if (panel != null) {
                panel.setVisibility(View.GONE);
            }
            // Moderators skip the limit entirely.
            if (chatController.isModerator()) {
                super.setExpanded(expanded);
                return;
            }

            // a class room takes the room list's daily limit (msg_per_day), which its screen's note tells of
            int maxMessages = ChatController.isSuffixLmn(channelName) ? chatController.conferenceManager.msgPerDay : ChatController.instance.settings.messagePerDayLimit;
            boolean isLimited = !chatController.isPremium();
            // Premium users, or a negative limit, mean no cap and the normal expand behaviour.
            if (!isLimited || maxMessages < 0) {
                super.setExpanded(expanded);
                return;
            } else if (maxMessages == 0) {
                super.setExpanded(false);
                return;
            } else {
                String channel = channelName;
                int sentMessages = ChatDatabase.instance.getSentMessagesCount(channel);

                // Example with a limit of 5: 5 sends stored gives the count-locked note, while 4
                // sends gives a button labelled "(5/5)".
                if (expanded && sentMessages >= maxMessages) {
                    expanded = false;
                    lockedText = getString(R.string.chat_locked_by_message_count);
                }

                if (expanded) {
                    sendMessagePanel2.setVisibility(View.GONE);
                    showModerated(false);
                    limitedMessagesView.setVisibility(View.VISIBLE);
                    // The label shows the number the next message would have, sentMessages + 1,
                    // over the limit.
                    limitedMessagesButton.setText("Enviar mensagem (" + (sentMessages + 1) + "/" + maxMessages + ")");
                } else {
                    sendMessagePanel2.setVisibility(View.GONE);
                    limitedMessagesView.setVisibility(View.GONE);
                    showModerated(true);
                    moderatedText.setText(lockedText);
                }
                inputShown = false;
            }
        } catch (Exception e) {
            // Any exception is only printed, so the panels keep whatever visibility was set before
            // it.
            e.printStackTrace();
        }
    }

    @Override
    public final void sendImage(String path) {
        super.sendImage(path);
        boolean isLimited = !chatController.isPremium();
        if (isLimited) {
            kotlinx.coroutines.flow.AppUtil.countSentMessage(channelName);
        }
        // Working out the panel again right after counting means the send that reaches the limit
        // switches to the locked note at once.
        setExpanded(true);
    }

    @Override
    public final void sendVideo(String path, String mime) {
        super.sendVideo(path, mime);
        boolean isLimited = !chatController.isPremium();
        if (isLimited) {
            kotlinx.coroutines.flow.AppUtil.countSentMessage(channelName);
        }
        setExpanded(true);
    }

    @Override
    public final void sendAudio(String path) {
        super.sendAudio(path);
        boolean isLimited = !chatController.isPremium();
        if (isLimited) {
            kotlinx.coroutines.flow.AppUtil.countSentMessage(channelName);
        }
        setExpanded(true);
    }

    @Override
    public final void sendFile(String path, String mime) {
        super.sendFile(path, mime);
        boolean isLimited = !chatController.isPremium();
        if (isLimited) {
            kotlinx.coroutines.flow.AppUtil.countSentMessage(channelName);
        }
        setExpanded(true);
    }

    @Override
    public final void sendMessage(String text, boolean group) {
        super.sendMessage(text, group);
        boolean isLimited = !chatController.isPremium();
        if (isLimited) {
            kotlinx.coroutines.flow.AppUtil.countSentMessage(channelName);
        }
        setExpanded(true);
    }

    @Override
    public final boolean sendTextMessage() {
        // Counting and the panel update happen whatever the superclass returned.
        boolean sent = super.sendTextMessage();
        boolean isLimited = !chatController.isPremium();
        if (isLimited) {
            kotlinx.coroutines.flow.AppUtil.countSentMessage(channelName);
        }
        setExpanded(true);
        // Moderators keep their typed text; everyone else has the input cleared.
        if (!chatController.isModerator()) {
            clearInput();
        }
        return sent;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String channel = chatActivity.getChannelName();
        channelName = channel;
        // now comes from the controller's clock, while today is the start of day of the device
        // clock.
        long now = ChatController.instance.getCurrentTime();
        long today = ChatController.startOfDay(System.currentTimeMillis());
        long lastSent = ChatDatabase.instance.getLastSentMessageTs(channel);
        // Starts a new daily message count once the stored timestamp is from an earlier day.
        if (now > today && lastSent <= today) {
            ChatDatabase.instance.resetSentMessagesCount(channel);
            ChatDatabase.instance.setChannelLastSentTs(now, channel);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        limitedMessagesButton.setOnClickListener(new ButtonClickListener(15, this));
        chatActivity.refresh();
        return view;
    }

    @Override
    public final void setSearching(boolean isSearching) {
        super.setSearching(isSearching);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reads the channel again on resume, so the counts follow the activity's current channel.
        channelName = chatActivity.getChannelName();
    }
}
