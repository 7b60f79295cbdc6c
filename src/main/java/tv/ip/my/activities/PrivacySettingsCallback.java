/*
 * Handles privacy settings API responses for the privacy screen, with two roles chosen by type.
 * Type 0 follows a save request: on success it posts a refetch to the UI thread, and on error it
 * cancels any progress display and posts the refetch-and-warn runnable. Any other type follows a
 * fetch: it turns the returned action list into five integer settings, stores them in the chat
 * database and posts a UI task. Errors for non-zero types are ignored.
 */
package tv.ip.my.activities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.NotificationType;

public final class PrivacySettingsCallback extends androidx.core.content.res.ApiCallback {
    public final int type;
    public final MyPrivacySettingsActivity activity;

    public PrivacySettingsCallback(MyPrivacySettingsActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onError(ApiException apiException, String message, NotificationType notificationType) {
        switch (type) {
            case 0:
                {
                    MyPrivacySettingsActivity activity = this.activity;
                    ConnectionProgress connectionProgress = activity.dialogController;
                    // The progress controller may be absent, so it is cancelled only when present.
                    if (connectionProgress != null) {
                        connectionProgress.cancelProgress();
                    }
                    activity.runOnUiThread(new PrivacySettingsRunnable(this, 1));
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public final void onSuccess(JSONObject jsonObject, NotificationType notificationType) throws JSONException {
        Integer unset = 0;
        int type = this.type;
        MyPrivacySettingsActivity activity = this.activity;
        switch (type) {
            case 0:
                // Success replies of any other notification type are ignored.
                if (notificationType == NotificationType.NOTIFICATION_SET_PRIVACY_SETTINGS) {
                    activity.runOnUiThread(new PrivacySettingsRunnable(this, 0));
                }
                return;
            default:
                if (notificationType == NotificationType.NOTIFICATION_GET_PRIVACY_SETTINGS) {
                    JSONArray jsonArray = jsonObject.getJSONArray("body");
                    jsonArray.toString();
                    // All five settings start at 0, which they keep when the reply has no entry
                    // for their action.
                    activity.privateChatSetting = unset;
                    activity.videoCallSetting = unset;
                    activity.audioCallSetting = unset;
                    activity.channelInviteSetting = unset;
                    activity.groupAddSetting = unset;
                    // 1 = friends only, 2 = everyone
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject entry = jsonArray.getJSONObject(i);
                        // A missing action becomes an empty string and matches nothing; a missing
                        // friends flag counts as false.
                        String action = entry.optString("action", "");
                        boolean optBoolean = entry.optBoolean("friends", false);
                        // Matching ignores case, unknown actions are skipped, and a repeated
                        // action keeps the value of its last entry; for example
                        // [{"action":"Video","friends":true}] sets only videoCallSetting to 1.
                        if (action.equalsIgnoreCase("text")) {
                            activity.privateChatSetting = optBoolean ? Integer.valueOf(1) : Integer.valueOf(2);
                        } else if (action.equalsIgnoreCase("video")) {
                            activity.videoCallSetting = optBoolean ? Integer.valueOf(1) : Integer.valueOf(2);
                        } else if (action.equalsIgnoreCase("audio")) {
                            activity.audioCallSetting = optBoolean ? Integer.valueOf(1) : Integer.valueOf(2);
                        } else if (action.equalsIgnoreCase("share")) {
                            activity.channelInviteSetting = optBoolean ? Integer.valueOf(1) : Integer.valueOf(2);
                        } else if (action.equalsIgnoreCase("group-add")) {
                            activity.groupAddSetting = optBoolean ? Integer.valueOf(1) : Integer.valueOf(2);
                        }
                    }
                    // Values are persisted after the loop, so each key gets the final value for
                    // its action.
                    ChatDatabase.instance.setIntegerSetting("privacy_private_chat_key", activity.privateChatSetting);
                    ChatDatabase.instance.setIntegerSetting("privacy_video_call_key", activity.videoCallSetting);
                    ChatDatabase.instance.setIntegerSetting("privacy_audio_call_key", activity.audioCallSetting);
                    ChatDatabase.instance.setIntegerSetting("privacy_channel_invite_key", activity.channelInviteSetting);
                    ChatDatabase.instance.setIntegerSetting("privacy_group_add_key", activity.groupAddSetting);
                    // The follow-up UI task runs through runOnUiThread, after all five values are
                    // stored.
                    activity.runOnUiThread(new UiTaskRunnable(8, this));
                }
                return;
        }
    }
}
