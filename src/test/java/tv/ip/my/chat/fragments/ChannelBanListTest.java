package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.ChannelActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.myheart.MyHeartCom;
import tv.ip.start.AppStart;

/**
 * Ban list: the owner opens it from the channel's options; the engine's list of banned nicks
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

    /**
     * A viewer whom the channel's modes name operator (o), and later chat operator (g),
     * sees "Muted users" in its options, opens the engine's list of muted nicks and lifts a mute with
     * its remove button. As a plain viewer, and for the modes of another channel, no such row.
     */
    @Test
    public void operatorsAndChatOperatorsOfAChannelLiftAMuteFromItsOptions() throws Exception {
        try (AppStart start = new AppStart()) {
            BaseActivity main = (BaseActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650918");
            String own = ChatController.instance.getNick();
            main.openChannel("jazzclub", null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            start.enterChannel("jazzclub", 3);
            // the modes of another channel, which name the user operator, are not jazzclub's
            AppStart.engineEvent("srv_channel_modes", modes("rockfm", "o", own));
            AppStart.engineEvent("srv_channel_modes", modes("jazzclub", "o", "bruno", "g", "alice"));
            channel.tabBar.tabsContainer.findViewById(2).performClick();
            start.settle();
            List<String> mutes = new ArrayList<>();
            AppStart.useEngineCommunicator(new MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
                @Override
                public boolean requestChannelGetChatMuteUsers(String channelName) {
                    return mutes.add("list " + channelName);
                }

                @Override
                public boolean requestChannelSetChatMuteUsers(String channelName, String nick, boolean isMuted) {
                    return mutes.add(channelName + " " + nick + " " + isMuted);
                }
            });

            for (String[] muted : new String[][] {{"troll1", "spammer"}, {"flooder", "troll2"}}) {
                if (mutes.isEmpty()) {
                    // first round: a plain viewer; then the channel names the user operator
                    assertEquals(View.GONE, chatOpRow(channel));
                    AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", "jazzclub").put("m", "+o " + own));
                } else {
                    // no longer operator; then the channel names the user chat operator
                    AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", "jazzclub").put("m", "-o " + own));
                    start.settle();
                    assertEquals(View.GONE, chatOpRow(channel));
                    AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", "jazzclub").put("m", "+g " + own));
                }
                start.settle();
                assertEquals(View.VISIBLE, chatOpRow(channel));
                mutes.clear();
                start.tapOption(channel, R.id.btn_chat_muted_list);
                ChannelBanListFragment list = (ChannelBanListFragment) channel.getSupportFragmentManager().findFragmentByTag("channel_chat_muted_list_fragment");
                assertEquals(List.of("list jazzclub"), mutes);
                AppStart.engineEvent("srv_ch_chat_mute_list", new JSONObject().put("c", "jazzclub").put("ssv", muted[0] + " " + muted[1]));
                assertTrue(start.await(() -> list.adapter.getCount() == 2));
                View remove = list.adapter.getView(0, null, list.listView).findViewById(R.id.btn_options);
                assertEquals(View.VISIBLE, remove.getVisibility());
                remove.performClick();
                android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(6));
                assertEquals(List.of("list jazzclub", "jazzclub " + muted[0] + " false", "list jazzclub"), mutes);
                AppStart.engineEvent("srv_ch_chat_mute_list", new JSONObject().put("c", "jazzclub").put("ssv", muted[1]));
                assertTrue(start.await(() -> list.adapter.getCount() == 1));
                assertEquals(muted[1], ((TextView) list.adapter.getView(0, null, list.listView).findViewById(R.id.listText)).getText().toString());
                list.backButton.performClick();
                start.settle();
            }
        }
    }

    /** The visibility of the chat operators' row on the channel's options tab. */
    private static int chatOpRow(ChannelActivity channel) {
        return ((ChannelOptionsFragment) channel.getSupportFragmentManager().findFragmentByTag("TAB_3")).chatOpOptionsContainer.getVisibility();
    }

    /** The engine's modes of a channel: pairs of mode and nick. */
    private static JSONObject modes(String channel, String... pairs) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < pairs.length; i += 2) list.put(new JSONObject().put("m", pairs[i]).put("mp", pairs[i + 1]));
        return new JSONObject().put("c", channel).put("m", "").put("list", list);
    }

    /** Moderation from the chat: the owner selects another user's message, makes its sender an operator, then bans them. */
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
