/*
 * Receives a successful JSON reply for a video activity and moves its handling onto the UI thread,
 * choosing the posted runnable by the action given at construction.
 */
package tv.ip.my.activities;

import org.json.JSONObject;

import tv.ip.my.util.NotificationType;

public final class JsonResponseCallback extends androidx.core.content.res.ApiCallback {
    public final BaseVideoActivity activity;
    public final int action;

    public JsonResponseCallback(BaseVideoActivity baseVideoActivity, int action) {
        this.action = action;
        this.activity = baseVideoActivity;
    }

    @Override
    public final void onSuccess(JSONObject jSONObject, NotificationType notificationType) {
        switch (this.action) {
            case 0:
                this.activity.runOnUiThread(new androidx.activity.UiRunnable(20, this));
                break;
            default:
                // Other actions pass the notification type and the JSON body on to the posted
                // runnable; action 0 passes neither.
                this.activity.runOnUiThread(new androidx.emoji2.text.TwoValueRunnable(5, this, notificationType, jSONObject));
                break;
        }
    }
}
