package tv.ip.my.gcm;

import androidx.core.content.res.b_2;

import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.NotificationType;

/**
 * Result handler for a subscribe request (mode 0) or an unsubscribe request (any other mode) for
 * one topic string.
 */
public final class SubscriptionCallback extends b_2 {
    public final int mode;
    public final String topic;

    public SubscriptionCallback(String topic, int mode) {
        this.mode = mode;
        this.topic = topic;
    }

    @Override
    public final void j(JSONObject data, NotificationType type) {
        switch (mode) {
            case 0:
                ChatController.instance.settings.addSnsTopic(topic);
                break;
            default:
                ChatController.instance.settings.removeSubscription(topic);
        }
    }

    @Override
    public final void f(ApiException error, String auth, NotificationType type) {
        switch (mode) {
            case 0:
                ChatController.instance.onRequestError(error, null, type);
                break;
        }
    }
}
