package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.start.AppStart;

/**
 * AI assistant: a channel of the list that has the assistant (enable_my_djinni, with its
 * language and context) opens from its row with the assistant on and the channel's language and
 * context for it; its options open the assistant's setup.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class DjinniAssistantChannelTest {

    @Test
    public void channelRowOpensTheChannelWithItsAssistant() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.addChannel(JsonParser.parseString("{name:'botroom',topic:'Bot room',enable_my_djinni:true,my_djinni_initial:true,"
                    + "my_djinni_language:'en-US',my_djinni_context:'Answer in one line'}").getAsJsonObject());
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

            // the options' "setup djinni" opens the assistant's setup over the channel
            start.tapOption(channel, R.id.btn_setup_djinni);
            androidx.fragment.app.Fragment setup = channel.getSupportFragmentManager().findFragmentByTag("DjinniFragment");
            assertTrue(String.valueOf(setup), setup instanceof tv.ip.my.chat.fragments.DjinniSetupFragment && setup.isResumed());
        }
    }
}
