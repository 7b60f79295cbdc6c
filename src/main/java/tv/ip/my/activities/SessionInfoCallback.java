/*
 * Handles a successful API call by marking the activity controller's channel state as ready with
 * rank -1, but only once a user name is set. The JSON response and the notification type are not
 * read. Every mode, 0 through 3 and any other, runs the same steps, so the mode field never
 * changes the outcome.
 */
package tv.ip.my.activities;

import org.json.JSONObject;

import tv.ip.my.model.ChatState;
import tv.ip.my.util.NotificationType;

public final class SessionInfoCallback extends androidx.core.content.res.ApiCallback {
    public final int mode;
    /**
     * Gives access to the activity whose controller holds the user name and channelModes.
     */
    public final JsonResponseCallback owner;

    public SessionInfoCallback(JsonResponseCallback jsonResponseCallback, int i) {
        this.mode = i;
        this.owner = jsonResponseCallback;
    }

    @Override // androidx.core.content.res.ApiCallback
    public final void onSuccess(JSONObject jSONObject, NotificationType notificationType) {
        int i = this.mode;
        JsonResponseCallback jsonResponseCallback = this.owner;
        switch (i) {
            case 0:
                String str = jsonResponseCallback.activity.controller.username;
                // A null or empty username leaves channelModes untouched, so ready keeps its
                // earlier value.
                if (str == null || str.isEmpty()) {
                    return;
                }
                ChatState channelModes = jsonResponseCallback.activity.controller.channelModes;
                channelModes.ready = true;
                // rank is set to -1 together with ready on each successful call, replacing any
                // earlier rank.
                channelModes.rank = -1;
                return;
            case 1:
                String str2 = jsonResponseCallback.activity.controller.username;
                if (str2 == null || str2.isEmpty()) {
                    return;
                }
                ChatState channelModes2 = jsonResponseCallback.activity.controller.channelModes;
                channelModes2.ready = true;
                channelModes2.rank = -1;
                return;
            case 2:
                String str3 = jsonResponseCallback.activity.controller.username;
                if (str3 == null || str3.isEmpty()) {
                    return;
                }
                ChatState channelModes3 = jsonResponseCallback.activity.controller.channelModes;
                channelModes3.ready = true;
                channelModes3.rank = -1;
                return;
            default:
                String str4 = jsonResponseCallback.activity.controller.username;
                if (str4 == null || str4.isEmpty()) {
                    return;
                }
                ChatState channelModes4 = jsonResponseCallback.activity.controller.channelModes;
                channelModes4.ready = true;
                channelModes4.rank = -1;
                return;
        }
    }
}
