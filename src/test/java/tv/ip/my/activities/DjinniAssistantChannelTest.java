package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * J26 AI assistant: a channel of the list that has the assistant (enable_my_djinni, with its
 * language and context) opens from its row with the assistant on and the channel's language and
 * context for it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DjinniAssistantChannelTest {

    @Test
    public void channelRowOpensTheChannelWithItsAssistant() throws Exception {
        // the channel search service (css) is not in the stand-in: a front server answers it and passes the rest on
        try (AppStart start = new AppStart(); FrontServer front = new FrontServer(start)) {
            front.serve("/css/channel", request -> "{\"channels\":[{\"name\":\"botroom\",\"topic\":\"Bot room\","
                    + "\"enable_my_djinni\":true,\"my_djinni_initial\":true,\"my_djinni_language\":\"en-US\","
                    + "\"my_djinni_context\":\"Answer in one line\"}]}");
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11933332222");
            ChannelListFragment list = (ChannelListFragment) main.channelFragment;
            assertTrue(AppStart.describe(main), start.await(() -> list.channels.size() == 1));

            // the user taps the channel's row, as the list's adapter binds it
            RecyclerView.Adapter adapter = list.channelRecycler.getAdapter();
            RecyclerView.ViewHolder row = adapter.createViewHolder(list.channelRecycler, adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            int before = start.trail.size();
            row.itemView.findViewById(R.id.click_view).performClick();
            start.afterAction();
            Activity screen = start.trail.get(before);
            assertTrue(AppStart.describe(screen), screen instanceof ChannelActivity);
            ChannelActivity channel = (ChannelActivity) screen;
            assertEquals("botroom", channel.getChannelName());
            assertTrue(channel.enableMyDjinni);
            assertTrue(channel.myDjinniInitial);
            assertEquals("en-US", channel.myDjinniLanguage);
            assertEquals("Answer in one line", channel.myDjinniContext);
        }
    }
}
