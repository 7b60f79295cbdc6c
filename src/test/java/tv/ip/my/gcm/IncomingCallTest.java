package tv.ip.my.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.ip.box.R;
import tv.ip.my.activities.CallActivity;
import tv.ip.my.activities.MyIncomingCallActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.permission.PermissionActivity;
import tv.ip.start.AppStart;

/**
 * The callee: a signed-up user gets a video call push from bob; the incoming-call screen rings
 * for bob's call channel, and answering joins that channel on the call screen; hanging up leaves it.
 * Bob's "cancel" push stops the ringing.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class IncomingCallTest {

    @Test
    public void callPushRingsAndAnsweringJoinsTheCallChannel() throws Exception {
        try (AppStart start = new AppStart()) {
            MyIncomingCallActivity incoming = ring(start);
            assertEquals("bob14-c", incoming.invite.channel);
            assertEquals("bob14", incoming.nameView.getText().toString());

            incoming.answerButton.performClick();
            Activity call = start.afterAction();
            assertTrue(AppStart.describe(call), call instanceof CallActivity);
            assertEquals("bob14-c", call.getIntent().getStringExtra("EXTRA_CHANNEL"));
            assertEquals("bob14-c", ChatController.instance.username);

            // hanging up leaves the call's channel: the next start does not open the ended call
            call.findViewById(R.id.btn_hangout).performClick();
            start.settle();
            assertTrue(call.isFinishing());
            assertNull(ChatController.instance.username);
            Activity next = start.launch();
            assertTrue(AppStart.describe(next), next instanceof MyMainActivity);
        }
    }

    @Test
    public void cancelPushStopsTheRinging() throws Exception {
        try (AppStart start = new AppStart()) {
            MyIncomingCallActivity incoming = ring(start);
            push("fcm-15", "{\"id\":\"inv-14\",\"type\":\"cancel\",\"ts\":1700000010}");
            start.settle();
            assertTrue(AppStart.describe(start.current()), incoming.isFinishing());
            // bob calls again: this call rings
            push("fcm-16", "{\"id\":\"inv-16\",\"type\":\"call\",\"ts\":1700000020}");
            Activity again = start.afterAction();
            assertTrue(AppStart.describe(again), again instanceof MyIncomingCallActivity && !again.isFinishing());
        }
    }

    @Test
    public void refusingCameraAndMicrophoneCancelsTheUnknownCallersInvite() throws Exception {
        try (AppStart start = new AppStart()) {
            // bob14 on his phone; he is none of the user's contacts
            start.server.addUser("bob14", "Bob", "pw-bob14");
            start.server.addDevice("bob14");
            MyIncomingCallActivity incoming = ring(start);
            // the user answers and refuses camera and microphone when Android asks
            shadowOf(start.app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
            incoming.answerButton.performClick();
            PermissionActivity asking = (PermissionActivity) start.afterAction();
            ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
            asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            start.settle();

            assertTrue(incoming.isFinishing());
            // bob14's invitation is cancelled in his mailbox
            assertTrue(start.server.requests().toString(), start.await(() -> !start.server.mailboxOf("bob14").isEmpty()));
            assertEquals("cancel", start.server.mailboxOf("bob14").get(0).get("type").getAsString());
        }
    }

    /** A signed-up user with camera and microphone allowed gets bob's video call push: the incoming-call screen rings. */
    private static MyIncomingCallActivity ring(AppStart start) {
        start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340014");
        shadowOf(start.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return ringing(start);
    }

    /** bob14's video call push reaches the app: the incoming-call screen rings. */
    public static MyIncomingCallActivity ringing(AppStart start) {
        // the phone's ringtone, which the incoming-call screen plays
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(start.app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        push("fcm-14", "{\"id\":\"inv-14\",\"type\":\"call\",\"ts\":1700000000}");
        Activity ring = start.afterAction();
        assertTrue(AppStart.describe(ring), ring instanceof MyIncomingCallActivity);
        return (MyIncomingCallActivity) ring;
    }

    /** A chat push from bob14 about his call channel, as Firebase hands it to the app. */
    private static void push(String messageId, String push) {
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId(messageId)
                        .addData("push", push)
                        .addData("source", "bob14").addData("channel", "bob14-c").addData("topic", "")
                        .build());
    }
}
