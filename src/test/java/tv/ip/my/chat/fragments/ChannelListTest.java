package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import tv.ip.my.model.ChannelCard;
import tv.ip.start.AppStart;

/**
 * The Channels tab of the main screen asks the channel search service (css/channel of the
 * API) for its list and shows the server's channels; a search typed in the search bar asks again
 * with the text as filter and the list shows the matches.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelListTest {

    @Test
    public void channelsTabShowsTheServersListAndSearchResults() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.addCategory("news", "News", 1, true);
            start.server.addCategory("music", "Music", 2, true);
            start.server.addCategory("sports", "Sports", 3, true);
            start.server.addCategory("kids", "Kids", 4, true);
            start.server.addChannel(channel("news24", "News 24", "news", 1, 4));
            start.server.addChannel(channel("sports", "Sports", "news", 2, 3));
            start.server.addChannel(channel("jazzclub", "Jazz Club", "music", 7, 4));

            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            ChannelListFragment list = (ChannelListFragment) main.channelFragment;
            assertTrue(start.server.requests() + " " + AppStart.describe(main), start.await(() -> names(list).size() == 3));
            // channels of class 3 come first, then by the server's rank
            assertEquals(List.of("sports", "news24", "jazzclub"), names(list));

            // the server's primary categories are buttons above the list, by priority; "Music" lists its channels
            assertEquals(android.view.View.VISIBLE, list.categorySelector.getVisibility());
            List<String> buttons = new ArrayList<>();
            for (int i = 0; i < list.categoryAdapter.getItemCount(); i++) {
                buttons.add(((tv.ip.my.fragments.channelFragment.CategoryViewHolder) list.categoryRecycler.findViewHolderForAdapterPosition(i)).categoryName.getText().toString());
            }
            assertEquals(List.of("Kids", "Sports", "Music", "News"), buttons);
            tv.ip.my.fragments.channelFragment.CategoryViewHolder music = (tv.ip.my.fragments.channelFragment.CategoryViewHolder) list.categoryRecycler.findViewHolderForAdapterPosition(2);
            music.categoryButton.performClick();
            assertTrue(start.server.requests() + " " + AppStart.describe(main), start.await(() -> names(list).equals(List.of("jazzclub"))));
            assertEquals(main.getColor(R.color.accentColor), music.categoryName.getCurrentTextColor());

            // the user opens the search bar, types and presses enter
            shadowOf(main).clickMenuItem(R.id.menu_search);
            start.settle();
            main.searchInput.setText("jazz");
            main.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertTrue(start.server.requests() + " " + AppStart.describe(main), start.await(() -> names(list).equals(List.of("jazzclub"))));
        }
    }

    private static JsonObject channel(String name, String topic, String category, int rank, int kind) {
        return JsonParser.parseString(String.format("{name:'%s',topic:'%s',category:'%s',rank:%d,class:%d}", name, topic, category, rank, kind)).getAsJsonObject();
    }

    private static List<String> names(ChannelListFragment list) {
        List<String> names = new ArrayList<>();
        for (Object channel : list.channels) names.add(((ChannelCard) channel).channelId);
        return names;
    }
}
