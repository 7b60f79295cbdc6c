package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import tv.ip.box.R;
import tv.ip.my.activities.ChannelActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.myheart.MyHeartCom;
import tv.ip.start.AppStart;

/**
 * J09 ban list: the owner opens it from the channel's options; the engine's list of banned nicks
 * shows in it, and removing one lifts its ban (-b nick!*@*) and asks the list again. Moderation
 * from the channel's chat.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelBanListTest {

    /** The engine requests: "ban list CHANNEL" and "mode CHANNEL MODE PARAM". */
    static final List<String> requests = new ArrayList<>();

    @Test
    public void ownerSeesTheBannedNicksAndLiftsABan() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650916");
            String own = ChatController.instance.getNick();
            ChannelActivity channel = start.openOwnChannel(main, 1);
            AppStart.useEngineCommunicator(new MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
                @Override
                public boolean requestChannelBanList(String channelName) {
                    return requests.add("ban list " + channelName);
                }

                @Override
                public boolean requestSetChannelMode(String channelName, String mode, String param) {
                    return requests.add("mode " + channelName + " " + mode + " " + param);
                }
            });

            start.tapOption(channel, R.id.btn_ban_list);
            BanListFragment bans = (BanListFragment) channel.getSupportFragmentManager().findFragmentByTag("ban_list_fragment");
            assertEquals(List.of("ban list " + own), requests);

            AppStart.engineEvent("srv_ch_ban_list", new JSONObject().put("c", own).put("list", new JSONArray().put("troll1").put("spammer")));
            assertTrue(start.await(() -> bans.adapter.getCount() == 2));
            assertEquals("spammer", ((TextView) bans.adapter.getView(1, null, bans.listView).findViewById(R.id.listText)).getText().toString());

            bans.adapter.getView(0, null, bans.listView).findViewById(R.id.btn_options).performClick();
            shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(new RoboMenuItem(6));
            assertEquals(List.of("ban list " + own, "mode " + own + " -b troll1!*@*", "ban list " + own), requests);
        }
    }

    /** J09 moderation from the chat: the owner selects another user's message, makes its sender an operator, then bans them. */
    @Test
    public void ownerPromotesThenBansTheSenderOfAChatMessage() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650917");
            String own = ChatController.instance.getNick();
            ChannelActivity channel = start.openOwnChannel(main, 2);
            // the owner is the channel's operator (mode o)
            AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", own).put("m", "")
                    .put("list", new JSONArray().put(new JSONObject().put("m", "o").put("mp", own))));
            List<String> modes = new ArrayList<>();
            AppStart.useEngineCommunicator(new MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
                @Override
                public boolean requestSetChannelMode(String channelName, String mode, String param) {
                    return modes.add(channelName + " " + mode + " " + param);
                }
            });
            AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", "hello").put("so", "Alice").put("cm", 1));
            ChatFragment4 chat = (ChatFragment4) channel.chatFragment;
            assertTrue(start.await(() -> chat.messageList.size() == 1));

            // a long press selects the message; its toolbar offers the moderation popup
            chat.setItemState(0, true);
            assertEquals(android.view.View.VISIBLE, chat.admFunctionsButton.getVisibility());
            chat.admFunctionsButton.performClick();
            android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            android.view.MenuItem promote = popup.getMenu().findItem(3);
            assertEquals(channel.getString(R.string.promote_admin), promote.getTitle().toString());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(promote);
            assertEquals(List.of(own + " +o alice"), modes);

            // the ban: +b on the current channel, with the mask of the nick on any user and host
            chat.setItemState(0, true);
            chat.admFunctionsButton.performClick();
            popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(7));
            assertEquals(List.of(own + " +o alice", own + " +b alice!*@*"), modes);
        }
    }
}
