/*
 * Handles clicks in several unrelated dialogs, with mode choosing the action. The casts of target
 * and data depend on that mode, so a listener built with the wrong mode for its objects throws
 * ClassCastException on click. Mode 0 cancels and hands a file path to the video activity's
 * recorder. Mode 1 serves the group avatar menu, and mode 2 stores a privacy choice and then sends
 * the full privacy list to the server. Mode 3 returns a picked user, mode 4 checks call
 * permissions, and any other mode asks again for denied permissions.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ConversationListFragment;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.User;
import tv.ip.my.util.NotificationType;
import tv.ip.permission.PermissionActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Its actual type depends on mode, for example MyGroupProfileActivity for mode 1 or
     * MyPrivacySettingsActivity for mode 2.
     */
    public final Object target;
    public final Object data;
    public final int mode;

    public DialogClickListener(Object target, int mode, Object data) {
        this.mode = mode;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                // The dialog is cancelled first, and then data, a file path string, is passed to
                // the activity's cloudStreamRecorder.
                dialog.cancel();
                ((BaseVideoActivity) target).cloudStreamRecorder.addFile((String) data, new com.google.firebase.messaging.AppCallback(6, this));
                break;

            // The menu item index is given by which: 0 picks an existing image, 1 takes a photo
            // through the same crop screen, and 2 opens the current group avatar.
            case 1: { // avatar menu
                MyGroupProfileActivity activity = (MyGroupProfileActivity) target;

                Intent intent = new Intent(activity, CropImageActivity.class);
                intent.putExtra("EXTRA_IS_GROUP", true);

                String groupId = (String) data;
                // A non-null data means the group already exists. In that case the crop screen is
                // started without expecting a result. With null data it starts for result with
                // request code 100, so the cropped image comes back to this activity.
                if (groupId != null) {
                    intent.putExtra("EXTRA_GROUP_ID", activity.groupId);
                }
                switch (which) {
                    case 0:
                        if (groupId == null) {
                            activity.startActivityForResult(intent, 100);
                        } else {
                            activity.startActivity(intent);
                        }

                        dialog.dismiss();
                        break;

                    case 1:
                        intent.putExtra("EXTRA_TAKE_PHOTO", true);

                        if (groupId == null) {
                            activity.startActivityForResult(intent, 100);
                        } else {
                            activity.startActivity(intent);
                        }

                        dialog.dismiss();
                        break;

                    case 2:
                        Intent intent2 = new Intent(activity, MyImageViewActivity.class);

                        SettingsStore settings = ChatController.instance.settings;
                        String groupInfoId = activity.groupInfo.chatId;
                        // The full-size avatar URL is built by the settings store from the group's
                        // chat id.
                        intent2.putExtra("IMAGE_FILE_URL", settings.getGroupAvatarUrl(groupInfoId));

                        activity.startActivity(intent2);
                        break;

                    default:
                        break;
                }
                break;
            }

            case 2: { // privacy option chosen
                // The ordinal of the ChatActionType in data selects which of the five privacy
                // settings changes. The choice index which is used three times: to pick the label
                // shown, to set the in-memory value, and to store the value in ChatDatabase under
                // that setting's key.
                switch (((ChatActionType) data).ordinal()) {
                    case 0: // private_chat
                        MyPrivacySettingsActivity activity2 = (MyPrivacySettingsActivity) target;

                        activity2.privateChatText.setText(activity2.optionLabels[which]);
                        activity2.privateChatSetting = Integer.valueOf(which);
                        ChatDatabase.instance.setIntegerSetting("privacy_private_chat_key", which);
                        break;

                    case 1: // video_call
                        MyPrivacySettingsActivity activity3 = (MyPrivacySettingsActivity) target;

                        activity3.videoCallText.setText(activity3.optionLabels[which]);
                        activity3.videoCallSetting = Integer.valueOf(which);
                        ChatDatabase.instance.setIntegerSetting("privacy_video_call_key", which);
                        break;

                    case 2: // audio_call
                        MyPrivacySettingsActivity activity4 = (MyPrivacySettingsActivity) target;

                        activity4.audioCallText.setText(activity4.optionLabels[which]);
                        activity4.audioCallSetting = Integer.valueOf(which);
                        ChatDatabase.instance.setIntegerSetting("privacy_audio_call_key", which);
                        break;

                    case 3: // channel_invite
                        MyPrivacySettingsActivity activity5 = (MyPrivacySettingsActivity) target;

                        activity5.channelInviteText.setText(activity5.optionLabels[which]);
                        activity5.channelInviteSetting = Integer.valueOf(which);
                        ChatDatabase.instance.setIntegerSetting("privacy_channel_invite_key", which);
                        break;

                    case 4: // group_add
                        MyPrivacySettingsActivity activity6 = (MyPrivacySettingsActivity) target;

                        activity6.groupAddText.setText(activity6.optionLabels[which]);
                        activity6.groupAddSetting = Integer.valueOf(which);
                        ChatDatabase.instance.setIntegerSetting("privacy_group_add_key", which);
                        break;

                    default:
                        break;
                }

                // After one setting changes, the whole list is rebuilt from all five values so the
                // server always receives the complete set. A value of 0 adds no entry, 1 adds an
                // entry with friends set to true, and any other value adds an entry without
                // friends. For example, text=1, video=2 and the rest 0 give
                // [{"action":"text","friends":true},{"action":"video"}].
                MyPrivacySettingsActivity activity = (MyPrivacySettingsActivity) target;

                JSONArray jsonArray = new JSONArray();
                try {
                    if (activity.privateChatSetting.intValue() != 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("action", "text");
                        if (activity.privateChatSetting.intValue() == 1) {
                            obj.put("friends", true);
                        }
                        jsonArray.put(obj);
                    }

                    if (activity.videoCallSetting.intValue() != 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("action", "video");
                        if (activity.videoCallSetting.intValue() == 1) {
                            obj.put("friends", true);
                        }
                        jsonArray.put(obj);
                    }

                    if (activity.audioCallSetting.intValue() != 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("action", "audio");
                        if (activity.audioCallSetting.intValue() == 1) {
                            obj.put("friends", true);
                        }
                        jsonArray.put(obj);
                    }

                    if (activity.channelInviteSetting.intValue() != 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("action", "share");
                        if (activity.channelInviteSetting.intValue() == 1) {
                            obj.put("friends", true);
                        }
                        jsonArray.put(obj);
                    }

                    if (activity.groupAddSetting.intValue() != 0) {
                        JSONObject obj = new JSONObject();
                        obj.put("action", "group-add");
                        if (activity.groupAddSetting.intValue() == 1) {
                            obj.put("friends", true);
                        }
                        jsonArray.put(obj);
                    }
                } catch (JSONException e) {
                    // If building one entry fails, the array is still sent with the entries added
                    // before the failure.
                    e.printStackTrace();
                }

                NotificationClient client = activity.controller.dataStore;
                PrivacySettingsCallback callback = new PrivacySettingsCallback(activity, 0);
                String deviceID = client.deviceId;
                // The PUT is sent only when both a device id and a secret exist. Otherwise the
                // client's listener gets onComplete directly, and no request is made.
                if (deviceID != null) {
                    if (client.secret != null) {
                        // The body goes to /device/<deviceId>/block as JSON, and
                        // PrivacySettingsCallback in mode 0 receives the reply.
                        client.sendPut(String.format("/device/%s/block", deviceID), okhttp3.RequestBody.create(jsonArray.toString(), BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_SET_PRIVACY_SETTINGS, callback);
                    } else {
                        client.listener.onComplete();
                    }
                } else {
                    client.listener.onComplete();
                }
                dialog.dismiss();
                break;
            }

            case 3:
                dialog.dismiss();
                // Here target is a ListItemClickListener whose owner is the user list screen. That
                // screen then finishes with the chosen User from data.
                MyUserListActivity.finishWithUser(((MyUserListActivity) ((androidx.appcompat.widget.ListItemClickListener) target).owner), (User) data);
                break;

            case 4:
                ConversationListFragment fragment = (ConversationListFragment) target;
                CallRequest callRequest = (CallRequest) data;
                // The call's source is saved on the fragment before the permission check, so it is
                // available once permissions are granted. An audioMode of 2 asks only for the
                // microphone and uses refreshListener. Every other mode asks for both microphone
                // and camera and uses contextMenuCallback.
                fragment.currentQuery = callRequest.source;
                if (callRequest.audioMode == 2) {
                    ConversationListFragment.checkPermissions(fragment, fragment.refreshListener, new String[]{"android.permission.RECORD_AUDIO"});
                } else {
                    ConversationListFragment.checkPermissions(fragment, fragment.contextMenuCallback, new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"});
                }
                break;

            default:
                PermissionActivity activity = (PermissionActivity) target;
                // Here data is the list of permissions the user denied, and the activity requests
                // them again.
                ArrayList<String> deniedPermissions = (ArrayList<String>) data;
                activity.requestPermissionList(deniedPermissions);
                break;
        }
    }
}
