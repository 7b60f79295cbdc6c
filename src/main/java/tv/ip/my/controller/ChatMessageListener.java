/*
 * Handles the server reply for a channel's message history. The body's messages become ChatMessage
 * objects and are passed one by one to the HeartEventHandler held by the ConnectionProgress.
 * Replies for a channel other than the progress title are dropped. After the loop, a
 * ListenerNotifier carrying the message count and the request time is posted to the main looper
 * 200 ms later.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.NotificationType;

public final class ChatMessageListener extends androidx.core.content.res.ApiCallback {
    public final ConnectionProgress channelConfig;
    /**
     * The time the history request was made, passed on unchanged to ListenerNotifier.
     */
    public final long requestTime;

    public ChatMessageListener(ConnectionProgress connectionProgress, long l) {
        this.channelConfig = connectionProgress;
        this.requestTime = l;
    }

    @Override
    public final void onSuccess(JSONObject jSONObject, NotificationType notificationType) {
        ConnectionProgress eventTracker_progress = this.channelConfig;
        try {
            // A reply without a body object throws JSONException, which is caught below, so
            // nothing is dispatched or posted.
            jSONObject = jSONObject.getJSONObject("body");
            JSONArray jsonArray_msgList = new JSONArray();

            String string_channel = null;
            if (jSONObject.has("channel")) string_channel = jSONObject.getString("channel");
            // The channel match ignores case; a missing channel also ends processing with no
            // notifier posted.
            if (string_channel == null || !string_channel.equalsIgnoreCase(eventTracker_progress.title)) return;

            if (jSONObject.has("msgs")) jsonArray_msgList = jSONObject.getJSONArray("msgs");

            for (int msgIndex = 0; msgIndex < jsonArray_msgList.length(); ++msgIndex) {
                JSONObject jsonObject_singleMsg = jsonArray_msgList.getJSONObject(msgIndex);

                String string_text = null;
                if (jsonObject_singleMsg.has("text")) string_text = jsonObject_singleMsg.getString("text");

                String string_user = null;
                if (jsonObject_singleMsg.has("user")) string_user = jsonObject_singleMsg.getString("user");

                // Absent seq or ts fields leave 0.
                long long_seq = 0L;
                if (jsonObject_singleMsg.has("seq")) long_seq = jsonObject_singleMsg.getLong("seq");

                long long_ts = 0L;
                if (jsonObject_singleMsg.has("ts")) long_ts = jsonObject_singleMsg.getLong("ts");

                // Entries with missing or empty text or user are skipped, but they are still
                // counted in the total posted below.
                if (string_text != null && !string_text.isEmpty()) {
                    if (string_user != null && !string_user.isEmpty()) {
                        ChatMessage chatMessage = new ChatMessage();
                        chatMessage.type = NotificationType.NOTIFICATION_CHAT;

                        // 2 for messages sent by the current user, 3 for everyone else
                        if (string_user.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
                            chatMessage.direction = 2;
                        } else {
                            chatMessage.direction = 3;
                        }

                        chatMessage.text = string_text;
                        chatMessage.user = string_user;
                        chatMessage.seq = long_seq;
                        chatMessage.timestamp = long_ts;
                        chatMessage.channel = string_channel;
                        chatMessage.fromHistory = true;

                        ((HeartEventHandler) eventTracker_progress.pendingRunnable).dispatchMessage(chatMessage);
                    }
                }
            }

            // This counts every entry, not only the dispatched ones: five messages with two
            // lacking text dispatch three but report 5.
            int int_msgCount = jsonArray_msgList.length();
            long long_reqTime = this.requestTime;
            // The progress state is cast to Context for its main looper; ListenerNotifier kind 1
            // receives this listener, the count and the request time.
            new Handler(((Context) eventTracker_progress.state).getMainLooper()).postDelayed(new ListenerNotifier(this, int_msgCount, long_reqTime, 1), 200L);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public final void onError(ApiException apiException, String string, NotificationType notificationType) {
    }
}
