package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * J14: on the main screen the user taps "video call", allows camera and microphone, picks a
 * followed user; the user is invited to the caller's call channel (through the server's message
 * API, served here) and the call screen opens on that channel.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VideoCallTest {

    @Test
    public void pickedUserIsInvitedAndTheCallScreenJoinsTheCallChannel() throws Exception {
        try (AppStart start = new AppStart(); FrontServer api = new FrontServer()) {
            api.serve("/", FrontServer::empty);
            // the API server of this deployment, and a signed-in device that follows bob14
            api.useAsApiServer();
            UserConfig user = new UserConfig("me14", "dev-14", "secret-14", "", "", false, true);
            ChatController.instance.settings.userInfo = user;
            user.setActive(true, true);
            ChatDatabase.instance.setFollowing("bob14", true);
            // the user allows camera and microphone when asked
            shadowOf(start.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

            MyMainActivity main = (MyMainActivity) start.launch();
            main.videoConferenceButton.performClick();
            MyUserListActivity picker = (MyUserListActivity) start.afterAction();
            picker.listView.performItemClick(null, 0, 0);
            picker.findViewById(R.id.btn_ok).performClick();
            shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            Activity call = start.afterAction();
            assertTrue(AppStart.describe(call), call instanceof CallActivity);
            assertEquals("me14-c", call.getIntent().getStringExtra("EXTRA_CHANNEL"));
            assertEquals("me14-c", ChatController.instance.username);
            assertTrue(api.asked.toString(), start.await(() -> api.wasAsked("POST /device/dev-14/message")));
            JSONObject sent = new JSONObject(api.body("POST /device/dev-14/message"));
            assertEquals("call", sent.getString("type"));
            assertEquals("me14-c", sent.getString("channel"));
            assertEquals("bob14", sent.getJSONArray("targets").getString(0));
            assertFalse(sent.has("audio_only"));
        }
    }
}
