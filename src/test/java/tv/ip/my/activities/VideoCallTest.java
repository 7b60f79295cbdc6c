package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.myheart.ChatMsgMode;
import tv.ip.myheart.MyHeartCom;
import tv.ip.permission.PermissionActivity;
import tv.ip.start.AppStart;

/**
 * On the main screen the user taps "video call", allows camera and microphone, picks a
 * followed user; the user is invited to the caller's call channel (through the server's message
 * API, to the user's mailbox) and the call screen opens on that channel.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VideoCallTest {

    @Test
    public void pickedUserIsInvitedAndTheCallScreenJoinsTheCallChannel() throws Exception {
        try (AppStart start = new AppStart()) {
            // bob14 on his phone, and a signed-in device that follows him; the user allows camera and microphone when asked
            MyMainActivity main = followerOf(start, "bob14", "Bob", "me14", Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
            Activity call = callFollowedUser(start, main, main.videoConferenceButton);
            assertTrue(AppStart.describe(call), call instanceof CallActivity);
            assertEquals("me14-c", call.getIntent().getStringExtra("EXTRA_CHANNEL"));
            assertEquals("me14-c", ChatController.instance.username);
            assertEquals("Video call", ((CallActivity) call).labelText.getText().toString());
            // the invite waits in bob14's mailbox
            assertTrue(start.server.requests().toString(), start.await(() -> !start.server.mailboxOf("bob14").isEmpty()));
            JsonObject sent = start.server.mailboxOf("bob14").get(0);
            assertEquals("call", sent.get("type").getAsString());
            assertEquals("me14-c", sent.get("channel").getAsString());
            assertEquals("me14", sent.get("source").getAsString());
            assertFalse(sent.has("audio_only"));
        }
    }

    @Test
    public void hangingUpAVoiceCallToASavedContactCancelsTheInvite() throws Exception {
        try (AppStart start = new AppStart()) {
            // carla01 on her phone, saved among the contacts of a signed-in device
            MyMainActivity main = followerOf(start, "carla01", "Carla", "me36", Manifest.permission.RECORD_AUDIO);
            CallActivity call = (CallActivity) callFollowedUser(start, main, main.audioConferenceButton);
            assertEquals("Audio call", call.labelText.getText().toString());
            assertTrue(start.await(() -> !start.server.mailboxOf("carla01").isEmpty()));

            // the user hangs up before carla01 answers: her invite is cancelled
            call.findViewById(R.id.btn_hangout).performClick();
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.mailboxOf("carla01").size() == 2));
            assertEquals("cancel", start.server.mailboxOf("carla01").get(1).get("type").getAsString());
        }
    }

    @Test
    public void refusedCameraAndMicrophoneOfferCloseAndSettings() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signIn("me14d");
            MyMainActivity main = (MyMainActivity) start.launch();
            main.videoConferenceButton.performClick();
            PermissionActivity asking = (PermissionActivity) start.afterAction();
            ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
            // the user refuses both when Android asks
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Close", refused.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals("Settings", refused.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        }
    }

    /** After a video call to dora01 ends, declining another user's call sends dora01 nothing: the ended call's users are cleared. */
    @Test
    public void decliningACallAfterAVideoCallSendsTheEndedCallsUserNothing() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = followerOf(start, "dora01", "Dora", "me39", Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
            // the user video-calls dora01 and hangs up
            callFollowedUser(start, main, main.videoConferenceButton).findViewById(R.id.btn_hangout).performClick();
            start.settle();
            List<String> sentTo = new ArrayList<>();
            AppStart.useEngineCommunicator(new MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
                @Override
                public boolean sendPrivateMessage(String text, String nick, ChatMsgMode mode) {
                    sentTo.add(nick);
                    return true;
                }
            });
            int invites = start.server.mailboxOf("dora01").size();

            // bob14 video-calls the user; the user declines on the ringing screen
            MyIncomingCallActivity incoming = tv.ip.my.gcm.IncomingCallTest.ringing(start);
            incoming.rejectButton.performClick();
            start.settle();
            assertTrue(incoming.isFinishing());
            // nothing goes to dora01, whose call had ended
            assertFalse(sentTo.toString(), sentTo.contains("dora01"));
            assertEquals(invites, start.server.mailboxOf("dora01").size());
        }
    }

    /** The callee on their phone; the user (me), signed in on a device that follows the callee and allows these permissions, on the main screen. */
    private static MyMainActivity followerOf(AppStart start, String callee, String name, String me, String... permissions) {
        start.server.addUser(callee, name, "pw-" + callee);
        start.server.addDevice(callee);
        start.signIn(me);
        ChatDatabase.instance.setFollowing(callee, true);
        shadowOf(start.app).grantPermissions(permissions);
        return (MyMainActivity) start.launch();
    }

    /** The user taps a call button of the main screen and picks the followed user in the list; returns the screen that the call opens. */
    private static Activity callFollowedUser(AppStart start, MyMainActivity main, android.view.View button) {
        button.performClick();
        MyUserListActivity picker = (MyUserListActivity) start.afterAction();
        picker.listView.performItemClick(null, 0, 0);
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return start.afterAction();
    }
}
