package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.lang.reflect.Field;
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
import tv.ip.myheart.MyHeartEngine;
import tv.ip.myheart.RemoteMessage;
import tv.ip.start.AppStart;

/**
 * J09 ban list: the owner opens it from the channel's options; the engine's list of banned nicks
 * shows in it, and removing one lifts its ban (-b nick!*@*) and asks the list again.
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
            main.openChannel(own, null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            RemoteMessage joined = new RemoteMessage();
            joined.cmd = "srv_enter_channel";
            joined.data = new JSONObject().put("c", own).put("co", 0).put("vu", 1);
            ChatController.instance.serviceHub.onMyHeartEngineMessage(joined);
            MyHeartEngine engine = ChatController.instance.serviceHub.engine;
            Field communicator = MyHeartEngine.class.getDeclaredField("communicator");
            communicator.setAccessible(true);
            communicator.set(engine, new MyHeartCom(engine.engine) {
                @Override
                public boolean requestChannelBanList(String channelName) {
                    return requests.add("ban list " + channelName);
                }

                @Override
                public boolean requestSetChannelMode(String channelName, String mode, String param) {
                    return requests.add("mode " + channelName + " " + mode + " " + param);
                }
            });

            channel.tabBar.tabsContainer.findViewById(2).performClick();
            start.settle();
            ChannelOptionsFragment options = (ChannelOptionsFragment) channel.getSupportFragmentManager().findFragmentByTag("TAB_3");
            options.requireView().findViewById(R.id.btn_ban_list).performClick();
            start.settle();
            BanListFragment bans = (BanListFragment) channel.getSupportFragmentManager().findFragmentByTag("ban_list_fragment");
            assertEquals(List.of("ban list " + own), requests);

            RemoteMessage list = new RemoteMessage();
            list.cmd = "srv_ch_ban_list";
            list.data = new JSONObject().put("c", own).put("list", new JSONArray().put("troll1").put("spammer"));
            ChatController.instance.serviceHub.onMyHeartEngineMessage(list);
            assertTrue(start.await(() -> bans.adapter.getCount() == 2));
            assertEquals("spammer", ((TextView) bans.adapter.getView(1, null, bans.listView).findViewById(R.id.listText)).getText().toString());

            bans.adapter.getView(0, null, bans.listView).findViewById(R.id.btn_options).performClick();
            shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(new RoboMenuItem(6));
            assertEquals(List.of("ban list " + own, "mode " + own + " -b troll1!*@*", "ban list " + own), requests);
        }
    }
}
