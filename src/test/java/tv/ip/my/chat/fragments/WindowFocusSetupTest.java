package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
 * The owner opens their channel and, from its options, the window focus setup: with nobody
 * pinned in the channel's video session the screen offers the mosaic layout.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WindowFocusSetupTest {

    @Test
    public void withNobodyPinnedTheFocusSetupShowsTheMosaic() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650141");
            main.openChannel(ChatController.instance.getNick(), null);
            Activity screen = start.afterAction();
            assertTrue(AppStart.describe(screen), screen instanceof ChannelActivity);
            ChannelActivity channel = (ChannelActivity) screen;
            start.tapOption(channel, R.id.btn_edit_window_focus);
            SetupWindowFocusFragment focus = (SetupWindowFocusFragment) channel.getSupportFragmentManager().findFragmentByTag("setup_window_focus_fragment");
            assertTrue(AppStart.describe(channel), focus != null && focus.isResumed());
            assertTrue(focus.mosaicRadio.isChecked());
            assertFalse(focus.focusRadio.isChecked());
        }
    }
}
