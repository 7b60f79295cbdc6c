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
import tv.ip.start.FrontServer;

/**
 * J27 metaverse setup: from the channel's options ("metaverse setup") the owner sees the metaverse
 * rooms; the screen asks the server which rooms are busy and offers only the others to join.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class MetaverseSetupTest {

    @After
    public void forgetTheRooms() {
        Metaverse.updateRooms(null, false);
    }

    @Test
    public void setupListsTheRoomsWithTheBusyOnesNotJoinable() throws Exception {
        try (AppStart start = new AppStart(); FrontServer front = new FrontServer(start)) {
            front.serve("/room/metaverse/busy", request -> "[\"hall\"]");
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650027");
            // the metaverse rooms of the app's configuration (nothing in the tree loads them from the server yet)
            Metaverse.updateRooms(new JSONArray("[{\"id\":\"hall\",\"name\":\"Hall\"},{\"id\":\"lab\",\"name\":\"Lab\"}]"), false);
            main.openChannel(ChatController.instance.getNick(), null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();

            start.tapOption(channel, R.id.btn_metaverse_setup);
            MetaverseFragment setup = (MetaverseFragment) channel.getSupportFragmentManager().findFragmentByTag("MetaverseSetupFragment");
            assertTrue(front.asked.toString(), start.await(() -> setup.roomList.size() == 2 && setup.listView.getVisibility() == 0));
            assertEquals(front.asked.toString(), 1, front.asked.size());
            for (MetaverseRoom room : setup.roomList) {
                assertEquals(room.id, !room.id.equals("hall"), room.joinable);
                assertFalse(room.joined);
            }
        }
    }
}
