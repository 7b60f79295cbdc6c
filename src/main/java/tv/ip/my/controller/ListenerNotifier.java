/*
 * Delivers a count and a timestamp for loaded channel messages to chat screens. With kind 0 the
 * target is a MatchOrChatResponseHandler, and its controller's listeners are walked under their
 * lock. Host screens get the channel, count and timestamp, while chat rooms pass count and
 * timestamp to their fragment only when the channel matches the room. Any other kind skips the
 * listener list and reads the fragment straight from a ChatMessageListener's channel config.
 */
package tv.ip.my.controller;

import java.util.List;

import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.ChatRoomActivity;
import tv.ip.my.activities.MatchOrChatResponseHandler;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.model.ChatListener;

public final class ListenerNotifier implements Runnable
{
    /**
     * 0 walks the controller's listeners; any other value takes the single-fragment path, and
     * target is cast to a different type on each path.
     */
    public final int kind;
    public final androidx.core.content.res.ApiCallback target;
    /**
     * value and timestamp are passed on unchanged to every receiver that is reached.
     */
    public final int value;
    public final long timestamp;

    public ListenerNotifier(androidx.core.content.res.ApiCallback target, int value, long timestamp, int n) {
        this.kind = n;
        this.target = target;
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                // Each non-null listener is cast to CallbackDispatcher, so the list must hold only
                // that type; receiver kinds other than 0 and 3 are skipped.
                List<ClientListener> listeners = ((ChatController)((MatchOrChatResponseHandler)target).target).listeners;
                synchronized (listeners) {
                    if (((ChatController)((MatchOrChatResponseHandler)target).target).listeners != null && !((ChatController)((MatchOrChatResponseHandler)target).target).listeners.isEmpty()) {
                        for (ClientListener listener : ((ChatController) ((MatchOrChatResponseHandler) target).target).listeners) {
                            if (listener != null) {
                                String channel = ((MatchOrChatResponseHandler) target).channel;
                                CallbackDispatcher receiver = (CallbackDispatcher) listener;
                                switch (receiver.kind) {
                                    case 0:
                                        ((HostActivity) receiver.target).onChannelMessagesLoaded(channel, value, timestamp);
                                        break;
                                    case 3: {
                                        ChatRoomActivity activity = (ChatRoomActivity) receiver.target;
                                        // Only the room showing this channel is updated
                                        if (!channel.equalsIgnoreCase(activity.room.getDisplayName())) {
                                            break;
                                        }
                                        ChatListener chatListener = activity.chatListener;
                                        if (chatListener != null) {
                                            ((ChatFragment2) chatListener).onMessagesLoaded(value, timestamp);
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            default: {
                // When the channel config holds no fragment, nothing is delivered.
                ChatListener listener = (ChatListener) ((ChatMessageListener) target).channelConfig.target;
                if (listener != null) {
                    ((ChatFragment2) listener).onMessagesLoaded(value, timestamp);
                }
                break;
            }
        }
    }
}
