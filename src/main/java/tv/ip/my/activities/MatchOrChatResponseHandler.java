package tv.ip.my.activities;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ListenerNotifier;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.NotificationType;

/**
 * Reply handler of two requests that carry a target, a channel (or poll session key) and a time.
 * Kind 0 is the poll match list asked for when a poll ends (target: the video screen, channel: the
 * session key): it shows the open-matches dialog, with the open button only when matches came
 * back. Any other kind is a channel history reply for the whole controller (target: the
 * ChatController): its messages go to the channel's chat, then the number of returned messages
 * goes to every listener through ListenerNotifier kind 0, on the main looper.
 */
public final class MatchOrChatResponseHandler extends androidx.core.content.res.ApiCallback {
    public final Object target;
    public final String channel;
    public final long requestTime;
    public final int kind;

    public MatchOrChatResponseHandler(Object target, String channel, long requestTime, int kind) {
        this.target = target;
        this.channel = channel;
        this.requestTime = requestTime;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(JSONObject response, NotificationType type) throws JSONException {
        JSONObject body = response.getJSONObject("body");
        switch (kind) {
            case 0: {
                // The list may arrive wrapped in "data" or bare.
                JSONObject data = body.has("data") ? body.getJSONObject("data") : body;
                JSONArray matches = data.optJSONArray("matches");
                boolean hasMatches = matches != null && matches.length() > 0;
                BaseVideoActivity activity = (BaseVideoActivity) target;
                activity.runOnUiThread(new PollOpenMatchesRunnable(activity, hasMatches, requestTime, channel));
                return;
            }
            default: {
                JSONArray messages = body.has("msgs") ? body.getJSONArray("msgs") : new JSONArray();
                // each message goes to the channel's chat as the engine's do, marked as history (as ChatMessageListener does for a room)
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject item = messages.getJSONObject(i);
                    if (item.optString("text").isEmpty() || item.optString("user").isEmpty()) continue;
                    ChatMessage message = new ChatMessage();
                    message.type = message.notificationType = NotificationType.NOTIFICATION_CHAT;
                    message.text = item.getString("text");
                    message.nick = message.sender = item.getString("user").toLowerCase();
                    message.direction = message.nick.equalsIgnoreCase(((ChatController) target).getOwnNick()) ? 2 : 3;
                    message.channel = message.explicitTarget = channel;
                    message.sequence = item.optLong("seq");
                    message.timestamp = item.optLong("ts");
                    message.fromHistory = message.marked = true;
                    ((ChatController) target).serviceHub.dispatchMessage(message);
                }
                new Handler(Looper.getMainLooper()).post(new ListenerNotifier(this, messages.length(), requestTime, 0));
            }
        }
    }

    /**
     * Failures are ignored, and nothing is shown or posted.
     */
    @Override
    public final void onError(ApiException error, String message, NotificationType type) {
    }
}
