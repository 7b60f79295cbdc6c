/*
 * One listener class serves the metaverse screen's buttons, chosen by action. Action 0 (back) pops
 * the activity's back stack. Action 1 (start) sends a start-session POST for the selected room.
 * Any other value, which is what the finish button is wired to as 2, asks the activity to dismiss
 * its dialogs.
 */
package tv.ip.my.metaverse;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.NotificationType;

public final class MetaverseClickListener implements View.OnClickListener {

    public final int action;
    public final MetaverseFragment fragment;

    public MetaverseClickListener(MetaverseFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case MetaverseFragment.DEFAULT_ACTION: {
                if (fragment.getActivity() != null) {
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                }
            }
            break;
            case 1: {
                ChatController controller = fragment.controller;

                // Without an IRM server the click does nothing: no request is sent and no message
                // is shown.
                String irmServer = controller.serviceHub.irmServer;
                if ((irmServer == null) || irmServer.isEmpty()) {
                    return;
                }

                String username = controller.username;
                String roomId = fragment.selectedRoomId;
                // With action 0, the callback pops the screen on success and, on error, schedules
                // a refresh and shows the start-failed dialog.
                MetaverseCallback callback = new MetaverseCallback(fragment, 0);
                NotificationClient client = controller.dataStore;
                // A request needs both the device id and the secret. If either is null, the
                // client's listener is told that credentials are missing instead.
                if ((client.deviceId != null) && (client.secret != null)) {
                    // For example, username u and room r give /room/u/metaverse/r/start with the
                    // body {"irm_server": server}. An empty selectedRoomId leaves an empty path
                    // segment.
                    String path = "/room/" + username + "/metaverse/" + roomId + "/start";
                    JSONObject object = new JSONObject();
                    try {
                        object.put("irm_server", irmServer);
                        client.sendPOST(path, okhttp3.RequestBody.create(object.toString(), BaseApiClient.jsonMediaType()),
                                NotificationType.NOTIFICATION_START_METAVERSE_SESSION, callback);
                    }
                    catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    client.listener.onMissingCredentials();
                }
            }
            break;
            // Assumes the hosting activity is a MyActivityController; otherwise the cast throws
            // ClassCastException.
            default: {
                ((MyActivityController)fragment.getActivity()).dismissDialogs();
            }
            break;
        }
    }
}
