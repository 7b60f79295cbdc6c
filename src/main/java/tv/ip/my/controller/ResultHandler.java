package tv.ip.my.controller;

import org.json.JSONObject;

import tv.ip.my.util.NotificationType;

/**
 * Keeps the coordinates it was created with; onSuccess stores them as the last location, while onError hands the
 * error to the controller with no message attached.
 */
public final class ResultHandler extends androidx.core.content.res.ApiCallback {
    public final ChatController controller;
    public final double latitude;
    public final double longitude;

    public ResultHandler(ChatController controller, double latitude, double longitude) {
        this.controller = controller;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void onError(ApiException apiException, String error, NotificationType type) {
        controller.onRequestError(apiException, null, type);
    }

    @Override
    public final void onSuccess(JSONObject message, NotificationType type) {
        controller.settings.setLastLocation(latitude, longitude);
    }
}
