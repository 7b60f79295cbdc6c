package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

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
 * The owner opens their channel and, from its options, edits the welcome messages: the screen
 * shows the messages the API holds for the channel, and "send" stores the edited ones there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelOptionsTest {

    @Test
    public void ownerEditsTheWelcomeMessagesOfTheChannel() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            String own = ChatController.instance.getNick();
            // the welcome messages that the owner set on the channel before
            start.server.addChannel(JsonParser.parseString("{name:'" + own + "',welcomeMessages:[{text:'Hello!'},{text:'Be nice'}]}").getAsJsonObject());

            main.openChannel(own, null);
            Activity screen = start.afterAction();
            assertTrue(AppStart.describe(screen), screen instanceof ChannelActivity);
            ChannelActivity channel = (ChannelActivity) screen;
            // the options tab, and its "welcome messages" button
            start.tapOption(channel, R.id.btn_edit_welcome_msg);
            ChangeWelcomeMessageFragment edit = (ChangeWelcomeMessageFragment) channel.getSupportFragmentManager().findFragmentById(R.id.root);
            assertTrue(start.server.requests().toString(), start.await(() -> "Be nice".equals(edit.welcomeMessage2.getText().toString())));
            assertEquals("Hello!", edit.welcomeMessage1.getText().toString());
            // the engine brings the channel's modes while the options tab holds the chat's place
            AppStart.engineEvent("srv_channel_modes", new org.json.JSONObject().put("c", own).put("m", "").put("list", new org.json.JSONArray()));
            start.settle();

            edit.welcomeMessage2.setText("Welcome to the show");
            edit.sendButton.performClick();
            assertTrue(start.server.requests().toString(), start.await(() -> "Welcome to the show".equals(welcomeMessage(start, own, 1))));
            assertEquals("Hello!", welcomeMessage(start, own, 0));
        }
    }

    /**
     * The owner's options tab shows the owner's rows when it first opens, before any other engine
     * event; the chat tab opened after it is open for writing and sends to the channel.
     */
    @Test
    public void optionsShowTheOwnersRowsAndTheChatAfterThemSends() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650931");
            String own = ChatController.instance.getNick();
            ChannelActivity channel = start.openOwnChannel(main, 1);
            AppStart.engineEvent("srv_channel_modes", new org.json.JSONObject().put("c", own).put("m", "").put("list", new org.json.JSONArray()));
            start.settle();

            channel.tabBar.tabsContainer.findViewById(2).performClick();
            start.settle();
            ChannelOptionsFragment options = (ChannelOptionsFragment) channel.getSupportFragmentManager().findFragmentByTag("TAB_3");
            assertEquals(android.view.View.VISIBLE, options.ownerOptionsContainer.getVisibility());

            channel.tabBar.tabsContainer.findViewById(0).performClick();
            start.settle();
            ChatFragment4 chat = (ChatFragment4) channel.getSupportFragmentManager().findFragmentByTag("TAB_1");
            assertTrue("chat locked", chat.inputEnabled && chat.expanded);
            chat.messageEditText.setText("back from the options");
            chat.sendButton.performClick();
            start.settle();
            tv.ip.my.model.ChatMessage sent = (tv.ip.my.model.ChatMessage) chat.messageList.get(chat.messageList.size() - 1);
            assertEquals("back from the options", sent.getText());
            assertTrue(ChatController.instance.outgoingMessages.contains(sent));
        }
    }

    /** The text of the channel's welcome message i as the server holds it, or null. */
    private static String welcomeMessage(AppStart start, String channel, int i) {
        JsonArray messages = start.server.channel(channel).getAsJsonArray("welcomeMessages");
        return messages.size() > i ? messages.get(i).getAsJsonObject().get("text").getAsString() : null;
    }
}
