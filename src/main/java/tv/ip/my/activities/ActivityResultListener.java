/*
 * Receives activity results for two screens, branching on kind. Kind 0 reads a list of users
 * picked for CallActivity and sends them a call invitation. Any other kind takes a chosen file id
 * as the new avatar of MyProfileActivity. Each branch casts both the target activity and the
 * output, so a kind paired with the wrong activity type throws ClassCastException.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;

public final class ActivityResultListener implements ActivityResultCallback {
    public final int kind;
    public final BaseActivity target;

    public ActivityResultListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object output) {
        int kind = this.kind;
        BaseActivity baseActivity = this.target;
        switch (kind) {
            case 0:
                CallActivity callActivity = (CallActivity) baseActivity;
                androidx.activity.result.ActivityResult callResult = (androidx.activity.result.ActivityResult) output;
                callActivity.getClass();
                // Only RESULT_OK is acted on, so cancelling the picker does nothing.
                if (callResult.getResultCode() == Activity.RESULT_OK) {
                    String stringExtra = callResult.getData().getStringExtra("users");
                    if (stringExtra != null) {
                        try {
                            // The "users" extra is a JSON array of strings; for example
                            // ["u1","u2"] becomes a two-element list in the same order. Malformed
                            // JSON is printed and no invitation is sent.
                            JSONArray jsonArray = new JSONArray(stringExtra);
                            ArrayList users = new ArrayList();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                users.add(jsonArray.getString(i));
                            }
                            NotificationClient notificationClient = callActivity.controller.notificationClient;
                            // A random int passed through Math.abs and widened to long serves as
                            // this invitation's id.
                            long inviteId = Math.abs(new Random().nextInt());
                            ChatController chatController = callActivity.controller;
                            String username = chatController.username;
                            // The device id is sent only while the controller is paused; otherwise
                            // null is passed. audioCall and the shared Session invite options go
                            // with the invitation.
                            notificationClient.inviteUsers(users, false, inviteId, username, chatController.paused ? chatController.getDeviceId() : null, "", callActivity.controller.audioCall, ChatController.Session.getInviteOptions());
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                return;
            default:
                MyProfileActivity myProfileActivity = (MyProfileActivity) baseActivity;
                androidx.activity.result.ActivityResult profileResult = (androidx.activity.result.ActivityResult) output;
                myProfileActivity.getClass();
                if (profileResult.getResultCode() != Activity.RESULT_OK) {
                    return;
                }
                Intent intent = profileResult.getData();
                // A null Intent, or one without EXTRA_FILE_ID, leaves the avatar unchanged.
                if (intent == null || !intent.hasExtra("EXTRA_FILE_ID")) {
                    return;
                }
                String fileId = intent.getStringExtra("EXTRA_FILE_ID");
                // The id is kept in avatarId, and the image is loaded from the URL that
                // settings.getAvatarUrl builds for it.
                myProfileActivity.avatarId = fileId;
                myProfileActivity.avatarImage.setImageURI(Uri.parse(ChatController.Session.settings.getAvatarUrl(fileId)));
                return;
        }
    }
}
