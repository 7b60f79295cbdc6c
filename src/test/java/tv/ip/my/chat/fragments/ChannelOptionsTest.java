package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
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
 * J09: the owner opens their channel and, from its options, edits the welcome messages: the screen
 * shows the messages the API holds for the channel, and "send" posts the edited ones.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelOptionsTest {

    @Test
    public void ownerEditsTheWelcomeMessagesOfTheChannel() throws Exception {
        try (AppStart start = new AppStart(); FrontServer front = new FrontServer(start)) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            String own = ChatController.instance.getNick();
            front.serve("/device/" + ChatController.instance.dataStore.deviceId + "/channel/", request -> request.startsWith("GET")
                    ? "{\"welcomeMessages\":[{\"text\":\"Hello!\"},{\"text\":\"Be nice\"}]}" : "{}");

            main.openChannel(own, null);
            Activity screen = start.afterAction();
            assertTrue(AppStart.describe(screen), screen instanceof ChannelActivity);
            ChannelActivity channel = (ChannelActivity) screen;
            // the options tab, and its "welcome messages" button
            start.tapOption(channel, R.id.btn_edit_welcome_msg);
            ChangeWelcomeMessageFragment edit = (ChangeWelcomeMessageFragment) channel.getSupportFragmentManager().findFragmentById(R.id.root);
            assertTrue(front.asked.toString(), start.await(() -> "Be nice".equals(edit.welcomeMessage2.getText().toString())));
            assertEquals("Hello!", edit.welcomeMessage1.getText().toString());
            assertTrue(front.asked.get(0), front.asked.get(0).startsWith("GET /device/") && front.asked.get(0).contains("/channel/" + own + "?reqadmin=1"));

            edit.welcomeMessage2.setText("Welcome to the show");
            edit.sendButton.performClick();
            assertTrue(front.asked.toString(), start.await(() -> front.asked.size() == 2));
            String post = front.asked.get(1);
            assertTrue(post, post.startsWith("POST /device/") && post.contains("/channel/" + own + "/welcome-messages"));
            JSONObject body = new JSONObject(post.substring(post.indexOf(' ', post.indexOf(' ') + 1) + 1));
            assertEquals("Hello!", body.getJSONArray("welcomeMessages").getJSONObject(0).getString("text"));
            assertEquals("Welcome to the show", body.getJSONArray("welcomeMessages").getJSONObject(1).getString("text"));
        }
    }
}
