/*
 * Handles clicks on the group profile screen, reaching the MyGroupProfileActivity through the
 * adapter's host. Action 0 toggles a container's visibility. Action 1 checks the title and creates
 * a group from the selected nicknames. Action 2 only records the followers toggle. Action 3 sends
 * a PUT setting mute on the user's own membership. Any other action stores the third toggle on the
 * activity and PUTs it as the group's "followers" setting. Both PUT branches disable their switch
 * before the request and re-enable it on each early return. After the request is sent, the switch
 * is left to the GroupSwitchCallback.
 */
package tv.ip.my.activities;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.NotificationType;

public final class GroupSettingsClickListener implements View.OnClickListener {
    public final SharedListAdapter owner;
    public final RoomViews views;
    public final int action;

    public GroupSettingsClickListener(SharedListAdapter groupProfileHolder, RoomViews groupProfileViews, int action) {
        this.action = action;
        this.owner = groupProfileHolder;
        this.views = groupProfileViews;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        RoomViews groupProfileViews = this.views;
        SharedListAdapter groupProfileHolder = this.owner;
        switch (action) {
            case 0:
                // 0 is View.VISIBLE, so a shown container is hidden, and an invisible or gone one
                // is shown.
                if (groupProfileViews.containerView.getVisibility() == 0) {
                    groupProfileViews.containerView.setVisibility(View.GONE);
                    return;
                } else {
                    groupProfileViews.containerView.setVisibility(View.VISIBLE);
                    return;
                }
            case 1:
                // An empty title shows a toast and creates nothing. A title of only spaces is not
                // empty, so it passes this check.
                if (groupProfileViews.inputField.getText().toString().isEmpty()) {
                    Toast.makeText((MyGroupProfileActivity) groupProfileHolder.host, R.string.fill_title, Toast.LENGTH_SHORT).show();
                    return;
                }
                MyGroupProfileActivity myGroupProfileActivity = (MyGroupProfileActivity) groupProfileHolder.host;
                ArrayList<String> selectedUsers = myGroupProfileActivity.selectedUsers;
                JSONArray members = new JSONArray();
                // Each nickname becomes {"nick": nick}; for example ["ann","bob"] gives
                // [{"nick":"ann"},{"nick":"bob"}]. A JSONException drops only that member, and the
                // loop goes on.
                for (String nick : selectedUsers) {
                    try {
                        JSONObject member = new JSONObject();
                        member.put("nick", nick);
                        members.put(member);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                myGroupProfileActivity.createGroup(members);
                return;
            case 2:
                ((MyGroupProfileActivity) groupProfileHolder.host).followersEnabled = groupProfileViews.toggleTwo.isChecked();
                return;
            case 3:
                MyGroupProfileActivity muteActivity = (MyGroupProfileActivity) groupProfileHolder.host;
                SwitchCompat muteSwitch = groupProfileViews.toggleOne;
                muteActivity.getClass();
                // The callback gets mode 1 here and 0 in the followers branch, with the same
                // activity and its own switch.
                GroupSwitchCallback muteCallback = new GroupSwitchCallback(muteActivity, muteSwitch, 1);
                // Disabled before the checks and the request, so the switch cannot be toggled
                // again until something re-enables it. The early returns below re-enable it.
                muteSwitch.setEnabled(false);
                ChatController chatController = muteActivity.controller;
                NotificationClient notificationClient = chatController.dataStore;
                String groupId = muteActivity.groupId;
                // The own nick, lowercased, becomes the member segment. For example, device "d1",
                // group "g7" and nick "Ann" give "/device/d1/group/g7/member/ann".
                String currentServer = chatController.getOwnNick();
                boolean mute = muteSwitch.isChecked();
                String deviceId = notificationClient.deviceId;
                // Without a device id or secret, no request is made. The switch is re-enabled and
                // the client's listener is told that credentials are missing.
                if (deviceId == null || notificationClient.secret == null) {
                    muteSwitch.setEnabled(true);
                    notificationClient.listener.onMissingCredentials();
                    return;
                }
                if (groupId == null || currentServer == null) {
                    muteSwitch.setEnabled(true);
                    return;
                }
                String path = String.format("/device/%s/group/%s/member/%s", deviceId, groupId, currentServer.toLowerCase());
                JSONObject body = new JSONObject();
                try {
                    body.put("mute", mute);
                    // The body is {"mute": true} or {"mute": false}, read from the switch state
                    // after the click.
                    notificationClient.sendPut(path, okhttp3.RequestBody.create(body.toString(), BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_UPDATE_GROUP, muteCallback);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                ((MyGroupProfileActivity) groupProfileHolder.host).unusedFlag = groupProfileViews.toggleThree.isChecked();
                MyGroupProfileActivity followersActivity = (MyGroupProfileActivity) groupProfileHolder.host;
                SwitchCompat followersSwitch = groupProfileViews.toggleThree;
                followersActivity.getClass();
                GroupSwitchCallback followersCallback = new GroupSwitchCallback(followersActivity, followersSwitch, 0);
                followersSwitch.setEnabled(false);
                NotificationClient groupClient = followersActivity.controller.dataStore;
                String followersGroupId = followersActivity.groupId;
                boolean followers = followersActivity.unusedFlag;
                String followersDeviceId = groupClient.deviceId;
                if (followersDeviceId == null || groupClient.secret == null) {
                    followersSwitch.setEnabled(true);
                    groupClient.listener.onMissingCredentials();
                    return;
                }
                if (followersGroupId == null) {
                    followersSwitch.setEnabled(true);
                    return;
                }
                // This path has no member segment, e.g. "/device/d1/group/g7", and the body is
                // {"followers": true} or {"followers": false}.
                String followersPath = String.format("/device/%s/group/%s", followersDeviceId, followersGroupId);
                JSONObject followersBody = new JSONObject();
                try {
                    followersBody.put("followers", followers);
                    groupClient.sendPut(followersPath, okhttp3.RequestBody.create(followersBody.toString(), BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_UPDATE_GROUP, followersCallback);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
