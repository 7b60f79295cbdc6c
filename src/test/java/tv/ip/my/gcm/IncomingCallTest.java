package tv.ip.my.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.RingtoneManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import tv.ip.my.activities.CallActivity;
import tv.ip.my.activities.MyIncomingCallActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.start.AppStart;

/**
 * J14, the callee: a signed-up user gets a video call push from bob; the incoming-call screen rings
 * for bob's call channel, and answering joins that channel on the call screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class IncomingCallTest {

    @Test
    public void callPushRingsAndAnsweringJoinsTheCallChannel() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340014");
            shadowOf(start.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
            // the phone's ringtone, which the incoming-call screen plays
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(start.app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                    new ShadowMediaPlayer.MediaInfo(30000, 0));

            Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("fcm-14")
                            .addData("push", "{\"id\":\"inv-14\",\"type\":\"call\",\"ts\":1700000000}")
                            .addData("source", "bob14").addData("channel", "bob14-c").addData("topic", "")
                            .build());

            Activity ring = start.afterAction();
            assertTrue(AppStart.describe(ring), ring instanceof MyIncomingCallActivity);
            MyIncomingCallActivity incoming = (MyIncomingCallActivity) ring;
            assertEquals("bob14-c", incoming.invite.channel);
            assertEquals("bob14", incoming.nameView.getText().toString());

            incoming.answerButton.performClick();
            Activity call = start.afterAction();
            assertTrue(AppStart.describe(call), call instanceof CallActivity);
            assertEquals("bob14-c", call.getIntent().getStringExtra("EXTRA_CHANNEL"));
            assertEquals("bob14-c", ChatController.instance.username);
        }
    }
}
