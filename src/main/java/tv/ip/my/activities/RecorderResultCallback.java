/*
 * Routes BaseVideoActivity's tab actions and activity results back to the host activity, with one
 * integer mode choosing the branch in each method. As an Action, execute switches the host to tab
 * 2, 3 or 4. As an ActivityResultCallback, mode 0 starts screen capture and mode 1 handles a
 * screen-projection result by starting RecorderService. Mode 2 turns a returned JSON list of users
 * into invitations, and any higher mode refreshes one contact found by nick. All state lives in
 * the host; this class keeps only the host and the mode.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.model.Contact;
import tv.ip.my.screenRecorder.RecorderService;
import tv.ip.my.util.Action;

public final class RecorderResultCallback implements Action, androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult> {
    /**
     * Fixed at construction; the same value picks the branch in both execute and onActivityResult.
     */
    public final int mode;

    public RecorderResultCallback(BaseVideoActivity baseVideoActivity, int mode) {
        this.mode = mode;
        this.host = baseVideoActivity;
    }

    public final BaseVideoActivity host;

    @Override
    public final void execute() {
        // Mode 0 maps to tab 2 and mode 1 to tab 3; every other mode, negative ones included, maps
        // to tab 4.
        int i = this.mode;
        BaseVideoActivity baseVideoActivity = this.host;
        switch (i) {
            case 0:
                baseVideoActivity.switchTab(2);
                return;
            case 1:
                baseVideoActivity.switchTab(3);
                return;
            default:
                baseVideoActivity.switchTab(4);
                return;
        }
    }

    /**
     * Mode 0 ignores obj. Every other mode reads it as an ActivityResult.
     */
    @Override
    public final void onActivityResult(androidx.activity.result.ActivityResult obj) {
        String stringExtra;
        int i = this.mode;
        final BaseVideoActivity baseVideoActivity = this.host;
        switch (i) {
            case 0:
                baseVideoActivity.startScreenCapture(baseVideoActivity.cameraOverlayEnabled);
                return;
            case 1:
                androidx.activity.result.ActivityResult result2 = obj;
                // pendingIntent is stored before the RESULT_OK check, so both paths below see the latest
                // result.
                baseVideoActivity.pendingIntent = result2.getData();
                // Any result other than RESULT_OK switches to tx mode 2 and starts the recording service
                // instead of running the projection steps.
                if (result2.getResultCode() != Activity.RESULT_OK) {
                    baseVideoActivity.setTxMode(2);
                    baseVideoActivity.startRecordingService();
                    return;
                }
                // On Android 14 and later the foreground-service media-projection permission is
                // requested first, and the work passes to StreamActionListener mode 5. The intents
                // below are sent here only on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    baseVideoActivity.requestPermissionsDefault(new StreamActionListener(baseVideoActivity, 5), "android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION");
                    return;
                }
                // Three intents go to RecorderService in this order: the stored projection data,
                // the launcher action, then start recording with the overlay flag.
                // onProjectionStarted is called after all three are sent.
                Intent intent5 = new Intent(baseVideoActivity, RecorderService.class);
                intent5.setAction("iptv.intent.action.SET_PROJECTION");
                intent5.putExtra("projection_data", baseVideoActivity.pendingIntent);
                baseVideoActivity.startService(intent5);
                Intent intent6 = new Intent(baseVideoActivity, RecorderService.class);
                intent6.setAction("iptv.intent.action.LAUNCHER");
                baseVideoActivity.startService(intent6);
                Intent intent7 = new Intent(baseVideoActivity, RecorderService.class);
                intent7.setAction("iptv.intent.action.START_RECORDING");
                intent7.putExtra("camera_overlay", baseVideoActivity.cameraOverlayEnabled);
                baseVideoActivity.startService(intent7);
                baseVideoActivity.onProjectionStarted();
                return;
            case 2:
                androidx.activity.result.ActivityResult result3 = obj;
                // Anything other than RESULT_OK, or a missing "users" extra, sends no invitations.
                if (result3.getResultCode() != Activity.RESULT_OK || (stringExtra = result3.getData().getStringExtra("users")) == null) {
                    return;
                }
                try {
                    // Example: "users" = ["ana","bo"] gives the list [ana, bo]. Text that is not a
                    // JSON array throws JSONException, which is printed, and no invitation is
                    // sent.
                    JSONArray jSONArray = new JSONArray(stringExtra);
                    ArrayList arrayList = new ArrayList();
                    for (int i2 = 0; i2 < jSONArray.length(); i2++) {
                        arrayList.add(jSONArray.getString(i2));
                    }
                    ChatController chatController = baseVideoActivity.controller;
                    // Session info is passed only while sessionActive is set, otherwise null. The
                    // activity's requestCallback receives the outcome.
                    chatController.chatManager.inviteUsers(arrayList, chatController.username, chatController.sessionActive ? chatController.getSessionInfo() : null, baseVideoActivity.channelTopic, ChatController.instance.getClientInfo(), baseVideoActivity.requestCallback);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            default:
                androidx.activity.result.ActivityResult result4 = obj;
                if (result4.getResultCode() != Activity.RESULT_OK || (stringExtra = result4.getData().getStringExtra("nick")) == null || stringExtra.isEmpty()) {
                    return;
                }
                // A nick that matches no entry in userList ends the handling with nothing changed;
                // an empty nick was already turned away above.
                Contact findUserByName = BaseVideoActivity.findUserByName(stringExtra, baseVideoActivity.userList);
                if (findUserByName != null) {
                    // isVisible comes from whether a chat with the contact is open, and sortIndex
                    // from its pending message count, looked up by the lowercased id.
                    findUserByName.isVisible = ChatDatabase.instance.isChatting(findUserByName.id);
                    findUserByName.sortIndex = ChatDatabase.instance.countPendingMessages(findUserByName.id.toLowerCase());
                    // The list is sorted even when no listener is attached; only the redraw needs
                    // userListListener.
                    baseVideoActivity.sortUsersByName();
                    FrameListener frameListener = baseVideoActivity.userListListener;
                    if (frameListener != null) {
                        ((AudienceListFragment) frameListener).updateList(baseVideoActivity.visibleUsers, baseVideoActivity.speakerList, baseVideoActivity.userList);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
