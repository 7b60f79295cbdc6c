package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.model.Channel2;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * J06: the Channels tab of the main screen asks the channel search service (css/channel of the
 * API) for its list and shows the channels it answers; a search typed in the search bar asks
 * again with the text as filter and the list shows the matches.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelListTest {

    @Test
    public void channelsTabShowsTheServersListAndSearchResults() throws Exception {
        try (AppStart start = new AppStart(); FrontServer front = new FrontServer(start)) {
            for (int i = 1; i <= 4; i++) start.server.addCategory("c" + i, "Category " + i, i);
            front.serve("/css/channel", request -> request.contains("filter=jazz")
                    ? "{\"channels\":[{\"name\":\"jazzclub\",\"topic\":\"Jazz Club\",\"rank\":7}]}"
                    : "{\"channels\":[{\"name\":\"news24\",\"topic\":\"News 24\",\"rank\":1},"
                    + "{\"name\":\"sports\",\"topic\":\"Sports\",\"rank\":2,\"class\":3}]}");

            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            ChannelListFragment list = (ChannelListFragment) main.channelFragment;
            assertTrue(front.asked + " " + AppStart.describe(main), start.await(() -> names(list).size() == 2));
            // channels of class 3 come first
            assertEquals(List.of("sports", "news24"), names(list));
            String first = front.asked.get(0);
            assertTrue(first, first.contains("category=all") && first.contains("offset=0"));

            // the user opens the search bar, types and presses enter
            shadowOf(main).clickMenuItem(R.id.menu_search);
            start.settle();
            main.searchInput.setText("jazz");
            main.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertTrue(front.asked + " " + AppStart.describe(main), start.await(() -> names(list).equals(List.of("jazzclub"))));
        }
    }

    private static List<String> names(ChannelListFragment list) {
        List<String> names = new ArrayList<>();
        for (Object channel : list.channels) names.add(((Channel2) channel).channelId);
        return names;
    }
}
