package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.myheart.MyHeartCom;
import tv.ip.start.AppStart;

/**
 * On the main screen the user opens a channel (as a channel row does); the channel screen
 * joins it through the engine, and the engine's answer that the channel was entered reaches the
 * screen, which drops its connecting panel. When the user goes back, the screen leaves the channel
 * through the engine, and the main screen, resumed later, does not open the channel again. The
 * screen's close button leaves the channel as Back does.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class JoinChannelTest {

    @Test
    public void openedChannelIsJoinedAndTheEnginesAnswerReachesTheScreen() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity main = start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            assertTrue(AppStart.describe(main), main instanceof MyMainActivity);

            ((BaseActivity) main).openChannel("livechan", null);
            Activity screen = start.afterAction();
            assertTrue(AppStart.describe(screen), screen instanceof ChannelActivity);
            ChannelActivity channel = (ChannelActivity) screen;
            // the joined channel is not opened again by the screen's own resume
            assertEquals(1, start.trail.stream().filter(a -> a instanceof ChannelActivity).count());
            assertEquals("livechan", ChatController.instance.username);
            assertEquals("livechan", channel.channelNameText.getText().toString());

            // the engine answers: the channel was entered
            JSONObject entered = new JSONObject().put("c", "livechan").put("co", 0).put("vu", 3);
            AppStart.engineEvent("srv_enter_channel", entered);
            assertTrue(AppStart.describe(channel), start.await(() -> channel.progressView.getVisibility() == View.GONE));
            assertEquals("livechan", ChatController.instance.serviceHub.session.key);
            assertTrue(ChatController.instance.sessionActive);

            // the user goes back: the screen closes and leaves the channel, in Android's order
            // (the main screen resumes before the closed screen is destroyed)
            channel.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(channel.isFinishing());
            Instrumentation android = InstrumentationRegistry.getInstrumentation();
            android.callActivityOnPause(channel);
            android.callActivityOnResume(main);
            android.callActivityOnStop(channel);
            android.callActivityOnDestroy(channel);
            start.settle();
            assertFalse("no leave request to the engine", ChatController.instance.sessionActive);
            // later the user comes back to the main screen: the channel left is not opened again
            android.callActivityOnPause(main);
            android.callActivityOnResume(main);
            Activity now = start.afterAction();
            assertSame(AppStart.describe(now), main, now);
            assertEquals(1, start.trail.stream().filter(a -> a instanceof ChannelActivity).count());

            // the user opens the channel again and taps the screen's close button: as Back does
            ((BaseActivity) main).openChannel("livechan", null);
            ChannelActivity again = (ChannelActivity) start.afterAction();
            AppStart.engineEvent("srv_enter_channel", entered);
            assertTrue(start.await(() -> ChatController.instance.sessionActive));
            // the expand button gives the screen to the chat, the retract button gives it back to the video
            again.expandChatButton.performClick();
            assertEquals(View.GONE, again.videoRootFrame.getVisibility());
            again.retractChatButton.performClick();
            assertEquals(View.VISIBLE, again.videoRootFrame.getVisibility());
            assertEquals(View.VISIBLE, again.tabBar.getVisibility());
            assertEquals(View.VISIBLE, again.expandChatButton.getVisibility());
            again.findViewById(R.id.btn_back).performClick();
            assertTrue(again.isFinishing());
            android.callActivityOnPause(again);
            android.callActivityOnResume(main);
            android.callActivityOnStop(again);
            android.callActivityOnDestroy(again);
            start.settle();
            assertFalse("no leave request to the engine", ChatController.instance.sessionActive);
        }
    }

    /**
     * Transmit: in the own channel the transmit button asks the engine to start, the screen
     * follows the engine's transmit state, so a second tap stops; the engine's topic shows.
     */
    @Test
    public void transmitButtonFollowsTheEnginesStateAndTheTopicShows() throws Exception {
        try (AppStart start = new AppStart()) {
            BaseActivity main = (BaseActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650007");
            String own = ChatController.instance.getNick();
            ChannelActivity channel = start.openOwnChannel(main, 1);
            List<Boolean> asked = new ArrayList<>();
            AppStart.useEngineCommunicator(new MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
                @Override
                public boolean requestTransmissionWithTarget(String nick, boolean audio, boolean video) {
                    return asked.add(audio);
                }
            });
            start.settle();

            channel.askCollaborationButton.performClick();
            AppStart.engineEvent("srv_tx_state", new JSONObject().put("tx", true));
            assertTrue(start.await(() -> channel.txActive));
            channel.askCollaborationButton.performClick();
            AppStart.engineEvent("srv_tx_state", new JSONObject().put("tx", false));
            assertTrue(start.await(() -> !channel.txActive));
            assertEquals(List.of(true, false), asked);

            AppStart.engineEvent("srv_channel_topic", new JSONObject().put("c", own).put("to", "Evening news"));
            assertTrue(start.await(() -> "Evening news".equals(channel.topicToolbarText.getText().toString())));
        }
    }
}
