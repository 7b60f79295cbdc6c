package tv.ip.my.ytPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.activities.ChannelActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.chat.fragments.VideoChannelFragment;
import tv.ip.my.controller.ChatController;
import tv.ip.start.AppStart;

/**
 * Shared YouTube playlist: the channel's playlist arrives from the engine as its "C" mode
 * ({"yt":{"v":[..],"f":..}}); the channel screen's video view gets a YouTube player that loads the
 * player page with the playlist's first video. Removing the mode removes the player.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SharedYoutubePlaylistTest {

    private static void engineEvent(String cmd, String data) throws Exception {
        AppStart.engineEvent(cmd, new JSONObject(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void channelPlaylistModeStartsThePlayerOnItsFirstVideo() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650064");
            main.openChannel("livechan", null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            VideoChannelFragment video = (VideoChannelFragment) channel.getSupportFragmentManager().findFragmentById(R.id.video_root_frame);

            engineEvent("srv_enter_channel", "{\"c\":\"livechan\",\"co\":0,\"vu\":3}");
            // autoplay (f=2): two videos, stored as a type marker ("!" https watch, "*" youtu.be) and the id
            String playlist = "{\"yt\":{\"v\":[{\"n\":\"Intro\",\"u\":\"!abc123\",\"d\":60},{\"n\":\"Next\",\"u\":\"*xyz789\",\"d\":90}],\"f\":2}}";
            engineEvent("srv_channel_modes", new JSONObject().put("c", "livechan").put("m", "+C " + playlist).toString());

            PlaybackManager player = ChatController.instance.ytPlayer;
            assertEquals(2, player.queue.items.size());
            assertEquals("abc123", player.getCurrentItem().getVideoId());
            YtPlayerFragment yt = video.ytPlayerFragment;
            assertNotNull("no player was created", yt);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(yt.isAdded());
            String page = shadowOf(yt.webView).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("videoId: 'abc123'") && page.contains("'autoplay': 1"));

            // the playlist is emptied: the queue has no item, and the page that still shows abc123
            // reports it paused
            engineEvent("srv_channel_modes", new JSONObject().put("c", "livechan").put("m", "+C {\"yt\":{\"v\":[],\"f\":2}}").toString());
            assertEquals(null, player.getCurrentItem());
            JsBridge bridge = (JsBridge) shadowOf(yt.webView).getJavascriptInterface("WebAppPlayerInterface");
            bridge.onPlayerStateChange(2, "abc123", "", 0, 0, true, 0, true);
            assertEquals(4, player.playerState);
            // without autoplay, an empty playlist (with its saved offset) takes the player down
            engineEvent("srv_channel_modes", new JSONObject().put("c", "livechan").put("m", "+C {\"yt\":{\"v\":[],\"f\":0,\"o\":30}}").toString());
            assertEquals(null, video.ytPlayerFragment);

            engineEvent("srv_channel_modes", "{\"c\":\"livechan\",\"m\":\"-C\"}");
            assertEquals(null, player.queue);
            assertEquals(null, video.ytPlayerFragment);
        }
    }

    @Test
    public void playlistSavedAtTheSecondVideoStartsItAtItsOwnPosition() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650065");
            main.openChannel("livechan", null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            VideoChannelFragment video = (VideoChannelFragment) channel.getSupportFragmentManager().findFragmentById(R.id.video_root_frame);

            engineEvent("srv_enter_channel", "{\"c\":\"livechan\",\"co\":0,\"vu\":3}");
            // saved while the second video (it follows a 60 s one) was 10 s in
            String playlist = "{\"yt\":{\"v\":[{\"n\":\"Intro\",\"u\":\"!abc123\",\"d\":60},{\"n\":\"Next\",\"u\":\"*xyz789\",\"d\":90}],\"f\":2,\"i\":1,\"o\":10}}";
            engineEvent("srv_channel_modes", new JSONObject().put("c", "livechan").put("m", "+C " + playlist).toString());

            assertEquals("xyz789", ChatController.instance.ytPlayer.getCurrentItem().getVideoId());
            YtPlayerFragment yt = video.ytPlayerFragment;
            assertNotNull("no player was created", yt);
            shadowOf(Looper.getMainLooper()).idle();
            String page = shadowOf(yt.webView).getLastLoadDataWithBaseURL().data;
            assertTrue(page, page.contains("videoId: 'xyz789'") && page.contains("'start': 10,"));
        }
    }
}
