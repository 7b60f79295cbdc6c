package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.ChannelActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.start.AppStart;

/**
 * The channel screen opens on the channel's chat, which opens for writing when the engine
 * brings the channel's modes; a public message that the engine delivers in the channel reaches
 * that chat, addressed to the channel, from its sender; a message the user writes there goes to the
 * channel.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelChatTest {

    @Test
    public void channelMessageOfTheEngineIsShownInTheChannelsChat() throws Exception {
        try (AppStart start = new AppStart()) {
            BaseActivity main = (BaseActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            main.openChannel("talkchan", null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            assertTrue(String.valueOf(channel.chatFragment), channel.chatFragment instanceof ChatFragment4);
            ChatFragment4 chat = (ChatFragment4) channel.chatFragment;

            start.enterChannel("talkchan", 2);
            // the chat opens for writing once the channel's modes arrive (not moderated here)
            assertFalse(chat.inputEnabled);
            AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", "talkchan").put("m", "").put("list", new JSONArray()));
            assertTrue("chat stays locked", start.await(() -> chat.inputEnabled && chat.expanded));
            AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", "hello everyone").put("so", "Alice").put("cm", 1));
            assertTrue("message not shown", start.await(() -> !chat.messageList.isEmpty()));

            ChatMessage shown = (ChatMessage) chat.messageList.get(chat.messageList.size() - 1);
            assertEquals("hello everyone", shown.getText());
            assertEquals("alice", shown.sender);
            assertEquals("talkchan", shown.target);
            assertEquals(1, chat.messageList.size());
            // its row names the sender before the text
            TextView line = chat.chatAdapter.getView(0, null, chat.chatListView).findViewById(tv.ip.box.R.id.txt_message);
            assertTrue(String.valueOf(line.getText()), line.getText().toString().startsWith("alice: hello everyone"));

            // the user writes in the channel's chat and sends: the message is the channel's (the
            // engine's public message), not a private one stored or posted to a mailbox
            chat.messageEditText.setText("hi all");
            chat.sendButton.performClick();
            start.settle();
            ChatMessage sent = (ChatMessage) chat.messageList.get(chat.messageList.size() - 1);
            assertEquals("hi all", sent.getText());
            assertEquals("talkchan", sent.target);
            assertTrue("not addressed to the channel", sent.hasExplicitTarget);
            assertTrue(ChatController.instance.outgoingMessages.contains(sent));
            assertNull(ChatDatabase.instance.getMessageBySourceAndTarget(sent.sourceId, "talkchan"));
            assertFalse(start.server.requests().toString(), start.server.requests().stream().anyMatch(r -> r.startsWith("POST") && r.contains("/message")));
        }
    }

    /** History: each channel that the user opens, one after the other, shows what its chat held. */
    @Test
    public void eachOpenedChannelShowsItsHistory() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.addHistory("jazzclub", "bruno", "set starts at nine");
            start.server.addHistory("jazzclub", "bruno", "");  // an empty message is not shown
            start.server.addHistory("bluesbar", "alice", "open mic tonight");
            BaseActivity main = (BaseActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650033");
            for (String[] channel : new String[][] {{"jazzclub", "set starts at nine"}, {"bluesbar", "open mic tonight"}}) {
                main.openChannel(channel[0], null);
                ChannelActivity screen = (ChannelActivity) start.afterAction();
                ChatFragment4 chat = (ChatFragment4) screen.chatFragment;
                start.enterChannel(channel[0], 2);
                assertTrue(start.server.requests().toString(), start.await(() -> chat.messageList.size() == 1));
                assertEquals(channel[1], ((ChatMessage) chat.messageList.get(0)).getText());
                screen.getOnBackPressedDispatcher().onBackPressed();
                start.settle();
            }
        }
    }

    /**
     * After another tab: the chat that the Options tab replaced comes back, twice, with the
     * channel's earlier messages and those the user sent, and still takes the channel's modes
     * (moderated, then the user muted, which holds after the Options tab); while the chat is closed, the keyboard's
     * Enter sends nothing.
     */
    @Test
    public void chatKeepsItsMessagesAndTakesTheModesAfterTheOptionsTab() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.addHistory("jazzclub", "bruno", "set starts at nine");
            BaseActivity main = (BaseActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650034");
            main.openChannel("jazzclub", null);
            ChannelActivity screen = (ChannelActivity) start.afterAction();
            ChatFragment4 chat = (ChatFragment4) screen.chatFragment;
            start.enterChannel("jazzclub", 2);
            assertTrue(start.server.requests().toString(), start.await(() -> chat.messageList.size() == 1));
            AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", "jazzclub").put("m", "").put("list", new JSONArray()));
            start.settle();
            for (String text : new String[] {"first tune", "second tune"}) {
                chat.messageEditText.setText(text);
                chat.sendButton.performClick();
                start.settle();
            }

            for (int i = 0; i < 2; i++) {
                screen.tabBar.tabsContainer.findViewById(2).performClick();
                start.settle();
                assertTrue(screen.getSupportFragmentManager().findFragmentByTag("TAB_3") instanceof ChannelOptionsFragment);
                screen.tabBar.tabsContainer.findViewById(0).performClick();
                start.settle();
            }
            ChatFragment4 back = (ChatFragment4) screen.getSupportFragmentManager().findFragmentByTag("TAB_1");
            assertEquals(3, back.chatListView.getAdapter().getCount());
            String[] shown = {"set starts at nine", "first tune", "second tune"};
            for (int i = 0; i < shown.length; i++) {
                TextView line = back.chatAdapter.getView(i, null, back.chatListView).findViewById(tv.ip.box.R.id.txt_message);
                assertTrue(String.valueOf(line.getText()), line.getText().toString().contains(shown[i]));
            }
            assertTrue("chat locked", back.inputEnabled && back.expanded);

            // a draft in the field, then the channel becomes moderated: the chat locks, and the keyboard's Enter sends nothing
            back.messageEditText.setText("third tune");
            AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", "jazzclub").put("m", "+m").put("list", new JSONArray()));
            assertTrue("not locked", start.await(() -> !back.expanded));
            start.pressEnter(back.messageEditText);
            assertEquals(3, back.messageList.size());
            assertFalse(back.expanded || back.messageEditText.isEnabled());
            assertEquals(screen.getString(tv.ip.box.R.string.chat_locked_by_admin), back.moderatedText.getText().toString());
            // open again, the draft goes out on Enter
            AppStart.engineEvent("srv_channel_modes", new JSONObject().put("c", "jazzclub").put("m", "-m").put("list", new JSONArray()));
            assertTrue("still locked", start.await(() -> back.expanded));
            start.pressEnter(back.messageEditText);
            assertEquals(4, back.messageList.size());
            // a draft, then the user is muted: Enter sends nothing
            back.messageEditText.setText("fourth tune");
            AppStart.engineEvent("srv_ch_chat_mute_set", new JSONObject().put("c", "jazzclub").put("com", true));
            assertTrue("not muted", start.await(() -> back.muted));
            start.pressEnter(back.messageEditText);
            assertEquals(4, back.messageList.size());
            // the mute holds after Options and back
            screen.tabBar.tabsContainer.findViewById(2).performClick();
            start.settle();
            screen.tabBar.tabsContainer.findViewById(0).performClick();
            start.settle();
            assertEquals(android.view.View.GONE, back.sendMessagePanel2.getVisibility());
            assertFalse(back.messageEditText.isEnabled());
            assertEquals(screen.getString(tv.ip.box.R.string.chat_muted_by_admin), back.moderatedText.getText().toString());
            // the mute is lifted: two messages go out on Enter
            AppStart.engineEvent("srv_ch_chat_mute_set", new JSONObject().put("c", "jazzclub").put("com", false));
            assertTrue("still muted", start.await(() -> !back.muted));
            for (String text : new String[] {"fourth tune", "fifth tune"}) {
                back.messageEditText.setText(text);
                start.pressEnter(back.messageEditText);
            }
            assertEquals(6, back.messageList.size());
            assertEquals("fifth tune", ((ChatMessage) back.messageList.get(5)).text);
        }
    }

    /** A channel message that starts like an audio link with a word after the address still reaches the chat. */
    @Test
    public void audioLinkFollowedByAWordReachesTheChat() throws Exception {
        try (AppStart start = new AppStart()) {
            BaseActivity main = (BaseActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650035");
            main.openChannel("talkchan", null);
            ChatFragment4 chat = (ChatFragment4) ((ChannelActivity) start.afterAction()).chatFragment;
            start.enterChannel("talkchan", 2);
            AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", "audio=https://example.com/song.mp3 live").put("so", "Alice").put("cm", 1));
            assertTrue("message not shown", start.await(() -> !chat.messageList.isEmpty()));
            ChatMessage shown = (ChatMessage) chat.messageList.get(0);
            assertEquals("alice", shown.sender);
            assertEquals("https://example.com/song.mp3", shown.mediaUri);
        }
    }
}
