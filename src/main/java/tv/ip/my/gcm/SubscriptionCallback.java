/*
 * Completes a token subscribe or unsubscribe request by updating the topics stored in the
 * controller's settings, and reports subscribe failures to the controller.
 */
package tv.ip.my.gcm;

import androidx.core.content.res.ApiCallback;

import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.NotificationType;

public final class SubscriptionCallback extends ApiCallback {
    /**
     * 0 means subscribe; any other value is handled as unsubscribe.
     */
    public final int mode;
    public final String topic;

    public SubscriptionCallback(String topic, int mode) {
        this.mode = mode;
        this.topic = topic;
    }

    @Override
    public final void onSuccess(JSONObject data, NotificationType type) {
        switch (mode) {
            case 0:
                ChatController.instance.settings.addSnsTopic(topic);
                break;
            default:
                ChatController.instance.settings.removeSubscription(topic);
        }
    }

    @Override
    public final void onError(ApiException error, String auth, NotificationType type) {
        // Only subscribe failures are passed on to the controller. Failures in any other mode lead
        // to no action.
        switch (mode) {
            case 0:
                ChatController.instance.onRequestError(error, null, type);
                break;
        }
    }
}
