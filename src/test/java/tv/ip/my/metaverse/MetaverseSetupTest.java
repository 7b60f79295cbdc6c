package tv.ip.my.metaverse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.After;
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
import tv.ip.start.AppStart;

/**
 * Metaverse setup: from the channel's options ("metaverse setup") the owner sees the metaverse
 * rooms; the screen asks the server which rooms are busy and offers only the others to join; the
 * owner picks one and starts its session.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MetaverseSetupTest {

    @After
    public void forgetTheRooms() {
        Metaverse.updateRooms(null, false);
        Metaverse.enabled = false;
    }

    @Test
    public void setupListsTheRoomsWithTheBusyOnesNotJoinable() throws Exception {
        try (AppStart start = new AppStart()) {
            // another channel's session holds the hall
            start.server.startMetaverse("otherchannel", "hall");
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650027");
            // the metaverse rooms and switch of the app's configuration (nothing in the tree loads them from the server yet)
            Metaverse.updateRooms(new JSONArray("[{\"id\":\"hall\",\"name\":\"Hall\"},{\"id\":\"lab\",\"name\":\"Lab\"}]"), false);
            Metaverse.enabled = true;
            // a channel with the metaverse on (as its row opens it); the engine names the user's IRM server
            String own = ChatController.instance.getNick();
            android.os.Bundle metaverse = new android.os.Bundle();
            metaverse.putBoolean("ENABLE_METAVERSE", true);
            main.openChannel(own, metaverse);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            AppStart.engineEvent("srv_user_signedin", new org.json.JSONObject().put("srv", "irm1"));

            start.tapOption(channel, R.id.btn_metaverse_setup);
            assertEquals(0, ((tv.ip.my.chat.fragments.ChannelOptionsFragment) channel.getSupportFragmentManager().findFragmentByTag("TAB_3")).metaverseSetupView.getVisibility());
            MetaverseFragment setup = (MetaverseFragment) channel.getSupportFragmentManager().findFragmentByTag("MetaverseSetupFragment");
            assertTrue(start.server.requests().toString(), start.await(() -> setup.roomList.size() == 2 && setup.listView.getVisibility() == 0));
            for (MetaverseRoom room : setup.roomList) {
                assertEquals(room.id, !room.id.equals("hall"), room.joinable);
                assertFalse(room.joined);
            }

            // the owner picks the free room and starts it: the session starts on the server
            int lab = setup.roomList.get(0).id.equals("lab") ? 0 : 1;
            setup.adapter.getView(lab, null, setup.listView).findViewById(R.id.click_view).performClick();
            assertEquals(0, setup.startButton.getVisibility());
            setup.startButton.performClick();
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().contains("POST /room/" + own + "/metaverse/lab/start -> 200")));
        }
    }
}
