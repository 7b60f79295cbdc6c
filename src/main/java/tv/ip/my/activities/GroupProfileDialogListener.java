/*
 * Handles dialog buttons on the group profile screen, keyed by actionId: 0 and 1 dismiss the
 * clicked dialog, 2 dismisses the activity's currentDialog, and any other value revokes the group
 * token. The revoke path shows a request dialog, then posts an empty JSON body to the device's
 * group revoke endpoint through the notification client, with a ResponseHandler built on this
 * listener to receive the reply.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

import org.json.JSONObject;

import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.NotificationType;

public final class GroupProfileDialogListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final MyGroupProfileActivity activity;

    public GroupProfileDialogListener(MyGroupProfileActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (actionId) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                dialogInterface.dismiss();
                return;
            case 2:
                this.activity.currentDialog.dismiss();
                return;
            default:
                this.activity.showMasRequestDialog(60000);
                NotificationClient notifyManager = this.activity.controller.dataStore;
                String groupId = this.activity.groupId;
                ResponseHandler handler = new ResponseHandler(7, this);
                String deviceId = notifyManager.deviceId;
                // Without both a device id and a secret, no request is sent and the client's
                // listener completes at once; with both present but a null groupId, nothing is
                // sent and nothing is completed.
                if (deviceId != null && notifyManager.secret != null) {
                    if (groupId != null) {
                        // The path becomes /device/{deviceId}/group/{groupId}/revoke and the body
                        // is the empty object "{}" sent as JSON.
                        notifyManager.sendRequest(null, String.format("/device/%s/group/%s/revoke", new Object[]{deviceId, groupId}), okhttp3.RequestBody.create(new JSONObject().toString(), BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_REVOKE_GROUP_TOKEN, handler);
                    }
                } else {
                    notifyManager.listener.onComplete();
                }
                return;
        }
    }
}
