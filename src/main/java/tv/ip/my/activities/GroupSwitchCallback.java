/*
 * Receives the outcome of group-profile requests made from a switch. actionId picks which of two
 * runnable types updates the switch UI on the main thread: EnableButtonRunnable for 0,
 * EnableButtonRunnable2 otherwise. Each runnable gets 1 after an error and 0 after success. A
 * successful response also reloads the group.
 */
package tv.ip.my.activities;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.util.NotificationType;

public final class GroupSwitchCallback extends androidx.core.content.res.ApiCallback {
    public final MyGroupProfileActivity activity;
    public final SwitchCompat switchView;
    public final int actionId;

    public GroupSwitchCallback(MyGroupProfileActivity activity, SwitchCompat switchView, int caseNumber) {
        this.actionId = caseNumber;
        this.activity = activity;
        this.switchView = switchView;
    }

    @Override
    public final void onError(ApiException exception, String message, NotificationType notificationType) {
        // Both branches report the error through the controller with a null message before posting
        // the UI update. The loaded group is left unchanged.
        switch (actionId) {
            case 0:
                activity.controller.onRequestError(exception, null, notificationType);
                activity.runOnUiThread(new EnableButtonRunnable(this, 1));
                break;
            default:
                activity.controller.onRequestError(exception, null, notificationType);
                activity.runOnUiThread(new EnableButtonRunnable2(this, 1));
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject json, NotificationType notificationType) {
        switch (actionId) {
            case 0:
                json.toString();
                activity.runOnUiThread(new EnableButtonRunnable(this, 0));
                // Unless this callback already runs on the UI thread, the runnable is only queued
                // above, so loadGroup may start before it executes.
                activity.loadGroup();
                break;
            default:
                json.toString();
                activity.runOnUiThread(new EnableButtonRunnable2(this, 0));
                activity.loadGroup();
                break;
        }
    }
}
