package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowActivity;

import tv.ip.box.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.activities.RoomActivity;
import tv.ip.my.screenRecorder.RecorderService;
import tv.ip.start.AppStart;

/**
 * Screen share: in a class room with audio and video, the user opens "audio and video" from
 * the options tab and taps "share screen" while transmitting with the camera: the app asks Android
 * for the screen-capture consent, and once given hands the capture to the recorder service and
 * starts its recording.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ScreenShareTest {

    @Test
    public void shareScreenAsksTheConsentThenStartsTheRecorder() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.addRoom(JsonParser.parseString("{name:'bio-lmn',topic:'Biology',enable_avconf:true}").getAsJsonObject());
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650025");
            RoomActivity room = start.openOnlyClassRoom(main);

            start.tapOption(room, R.id.btn_set_av);
            AudioVideoSettingsFragment av = (AudioVideoSettingsFragment) room.getSupportFragmentManager().findFragmentByTag("AVSettingsFragment");
            av.screenShareButton.performClick();

            ShadowActivity.IntentForResult consent = shadowOf(room).getNextStartedActivityForResult();
            assertNotNull("no screen-capture consent was asked", consent);
            // the user allows the capture (the media-projection service type is granted at install)
            shadowOf(room.getApplication()).grantPermissions("android.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION");
            shadowOf(room.getApplication()).clearStartedServices();
            Intent projection = new Intent().putExtra("token", "granted");
            shadowOf(room).receiveResult(consent.intent, Activity.RESULT_OK, projection);
            start.settle();

            Intent set = shadowOf(room.getApplication()).getNextStartedService();
            assertEquals(RecorderService.class.getName(), set.getComponent().getClassName());
            assertEquals("iptv.intent.action.SET_PROJECTION", set.getAction());
            assertEquals("granted", ((Intent) set.getParcelableExtra("projection_data")).getStringExtra("token"));
            assertEquals("iptv.intent.action.LAUNCHER", shadowOf(room.getApplication()).getNextStartedService().getAction());
            assertEquals("iptv.intent.action.START_RECORDING", shadowOf(room.getApplication()).getNextStartedService().getAction());
            // the panel now shows the screen being shared
            assertEquals(3, room.getSelectedIndex());
        }
    }

    /** From a channel: its options' "audio and video", "share screen" ask the same consent. */
    @Test
    public void shareScreenFromAChannelAsksTheConsent() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650125");
            main.openChannel(tv.ip.my.controller.ChatController.instance.getNick(), null);
            tv.ip.my.activities.ChannelActivity channel = (tv.ip.my.activities.ChannelActivity) start.afterAction();
            start.tapOption(channel, R.id.btn_set_av);
            ((AudioVideoSettingsFragment) channel.getSupportFragmentManager().findFragmentByTag("AVSettingsFragment")).screenShareButton.performClick();
            assertNotNull("no screen-capture consent was asked", shadowOf(channel).getNextStartedActivityForResult());
        }
    }
}
