/*
 * Callback for a chat send request, built from the controller, the message and a type that decides
 * how results are handled. With type 0, success reads the server's seq and req_id from the reply
 * body, drops the pending item keyed by req_id and reports the send to every listener; failure
 * only reports the message as failed. Any other type marks the message delivered on success, and
 * on failure puts it back in the pending list and passes the error on.
 */
package tv.ip.my.controller;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.NotificationType;

public final class EventHandler extends androidx.core.content.res.ApiCallback
{
    public final ChatController controller;
    public final ChatMessage model;
    /**
     * 0 selects the listener path in both callbacks; every other value takes the default branch.
     */
    public final int type;

    public EventHandler(ChatController controller, ChatMessage model, int type)
    {
        this.type = type;
        this.controller = controller;
        this.model = model;
    }

    @Override
    public final void onError(ApiException apiException, String error, NotificationType type)
    {
        switch(this.type) {
            // Listeners hear of the failure, but unlike the default branch the message is not
            // re-queued.
            case 0:
                List<ClientListener> listeners = controller.listeners;
                synchronized (listeners) {
                    if (!controller.listeners.isEmpty()) {
                        for (ClientListener dispatcher : controller.listeners) {
                            if (dispatcher != null) {
                                dispatcher.onMessageFailed(model.sequence, model.sourceId);
                            }
                        }
                    }
                }
                break;
            default:
                // The message goes back to the pending list first; then the controller gets the
                // error with the message attached.
                controller.addPendingMessage(model);
                controller.onRequestError(apiException, model, type);
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject obj, NotificationType type) throws JSONException
    {
        switch (this.type) {
            case 0:
                // getJSONObject and getLong throw JSONException when a key is missing, which
                // leaves onSuccess before any item is removed or listener told.
                JSONObject body = obj.getJSONObject("body");
                long t = body.getLong("seq");
                long challenge_id = body.getLong("req_id");
                // Here the pending item is removed by req_id, while the default branch removes by
                // the message's own sequence.
                controller.removeItemsById(challenge_id);
                synchronized (controller.listeners) {
                    List<ClientListener> listeners = controller.listeners;
                    if (listeners != null && !listeners.isEmpty()) {
                        for (ClientListener dispatcher : controller.listeners) {
                            if (dispatcher != null) {
                                dispatcher.onMessageSent(t, challenge_id);
                            }
                        }
                    }
                }
                break;
            default:
                // Status 3 is written to the database and delivery code 4 is reported before the
                // pending item is dropped.
                ChatDatabase.instance.updateMessageStatusIfLower(3, model.sequence);
                controller.notifyDelivered(model.sequence, 4);
                controller.removeItemsById(model.sequence);
                break;
        }
    }
}
