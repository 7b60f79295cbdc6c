package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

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
import tv.ip.my.controller.ChatController;
import tv.ip.myheart.MyHeartCom;
import tv.ip.start.AppStart;

/**
 * Playlist editor: the owner opens it from the channel's options ("YouTube playlist"), adds a
 * video by its link (the YouTube page reports its title), ticks "auto play" and saves: the playlist
 * goes to the engine as the channel's C mode, in the form the viewers' players read; once the
 * engine sets it, the channel's video view has the player.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class YoutubePlaylistEditTest {

    /** The engine's requests to set a channel mode: channel, mode, parameter. */
    static final List<String[]> modesSet = new ArrayList<>();

    @Test
    public void ownerSavesTheEditedPlaylistAsTheChannelsPlaylistMode() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650022");
            String own = ChatController.instance.getNick();
            ChannelActivity channel = start.openOwnChannel(main, 1);
            // the engine takes the mode requests
            AppStart.useEngineCommunicator(new MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
                @Override
                public boolean requestSetChannelMode(String channelName, String mode, String param) {
                    modesSet.add(new String[] {channelName, mode, param});
                    return true;
                }
            });

            start.tapOption(channel, R.id.btn_edit_yt_playlist);
            YoutubePlaylistFragment editor = (YoutubePlaylistFragment) channel.getSupportFragmentManager().findFragmentByTag("setup_yt_playlist_fragment");
            assertTrue(editor.isResumed());

            editor.requireView().findViewById(R.id.btn_add).performClick();
            editor.urlEdit.setText("https://www.youtube.com/watch?v=abc123");
            // the preview page reports the video (cued) with its title
            PlayerJsBridge page = (PlayerJsBridge) shadowOf(editor.webView).getJavascriptInterface("WebAppPlayerInterface");
            page.onPlayerStateChange(5, "abc123", "Intro", 0, 60, false, 0, false);
            start.settle();
            assertTrue(editor.saveButton.isEnabled());
            editor.saveButton.performClick();
            editor.autoPlayCheck.performClick();
            editor.requireView().findViewById(R.id.btn_save).performClick();

            assertEquals(1, modesSet.size());
            assertEquals(own, modesSet.get(0)[0]);
            assertEquals("+C", modesSet.get(0)[1]);
            JSONObject yt = new JSONObject(modesSet.get(0)[2]).getJSONObject("yt");
            assertEquals("Intro", yt.getJSONArray("v").getJSONObject(0).getString("n"));
            assertEquals("!abc123", yt.getJSONArray("v").getJSONObject(0).getString("u"));
            assertEquals(yt.toString(), 1, yt.getJSONArray("v").length());
            // "auto play" is the flag the viewers' players start playing on
            assertEquals(2, yt.getInt("f"));

            // the engine sets the mode: the channel's video view plays the playlist
            AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", own).put("m", "+C " + modesSet.get(0)[2]));
            VideoChannelFragment video = (VideoChannelFragment) channel.getSupportFragmentManager().findFragmentById(R.id.video_root_frame);
            assertTrue(start.await(() -> video.ytPlayerFragment != null && video.ytPlayerFragment.isAdded()));
        }
    }
}
