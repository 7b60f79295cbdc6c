package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.HeartEventHandler;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.myheart.ChatMsgMode;
import tv.ip.myheart.MyHeartCom;
import tv.ip.start.AppStart;
import tv.ip.standin.ApiStandIn;

/**
 * User A, signed up through the app, writes to bob in the private chat screen and sends. The
 * message goes to the engine, and to A's mailbox request when the engine does not confirm it, each
 * in the form the app's own receivers read: bob's device (a new process of the app signed in as
 * bob) gets it from its mailbox poll, or from its engine, and bob's chat with A shows A's text.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PrivateMessageTest {

    private static final String TEXT = "hi bob, lunch?";
    private String nickA;
    private String engineText;

    @Test
    public void messageThroughTheMailboxShowsInBobsChatWithA() throws Exception {
        try (ApiStandIn server = new ApiStandIn("1")) {
            // bob's phone, signed in on the server before A writes
            String[] bob = AppStart.deviceOf(server, "bob");
            sendAsA(server, false);
            // bob's phone polls its mailbox, takes A's message and confirms it
            Application app = startAsBob(server, bob);
            assertTrue(AppStart.await(() -> server.mailboxOf("bob").isEmpty(), Duration.ofSeconds(5)));
            assertShownOnceInBobsChat(app);
        }
    }

    @Test
    public void messageThroughTheEngineShowsOnceInBobsChatWithA() throws Exception {
        try (ApiStandIn server = new ApiStandIn("1")) {
            String[] bob = AppStart.deviceOf(server, "bob");
            sendAsA(server, true);
            Application app = startAsBob(server, bob);
            // bob has his chat with A (one of his contacts) open when his engine brings A's private
            // message, and brings it again (a redelivery)
            ChatDatabase.instance.setIrmUser(nickA, true);
            MyPrivateMessageActivity open = Robolectric.buildActivity(MyPrivateMessageActivity.class,
                    new Intent(app, MyPrivateMessageActivity.class).putExtra("EXTRA_TARGET_USER", nickA)).setup().get();
            for (int i = 0; i < 2; i++) {
                AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", engineText).put("so", nickA).put("cm", 0));
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(1, open.chatFragment.messageList.size());
            assertEquals(TEXT, ((ChatMessage) open.chatFragment.messageList.get(0)).getText());
            assertShownOnceInBobsChat(app);
        }
    }

    /** User A long-presses bob's message, taps reply, types and sends: the text quotes bob's message. */
    @Test
    public void replyToBobsMessageQuotesIt() throws Exception {
        try (AppStart start = new AppStart()) {
            tv.ip.my.chat.fragments.ChatFragment chat = longPressBobsMessage(start,
                    new Intent(start.app, MyPrivateMessageActivity.class).putExtra("EXTRA_TARGET_USER", "bob"));
            chat.replyButton.performClick();
            chat.messageEditText.setText("yes!");
            chat.sendButton.performClick();
            start.settle();
            ChatMessage sent = (ChatMessage) chat.messageList.get(chat.messageList.size() - 1);
            assertEquals("\u0002[@bob: lunch at noon?]\u0002 \n\nyes!", sent.getText());
            assertEquals("bob", sent.target);
            // the reply action, on that message, reads its quote as a quote: it quotes only A's text
            chat.setItemState(chat.messageList.indexOf(sent), true);
            chat.replyButton.performClick();
            assertEquals("yes!", chat.replyMessageText);
        }
    }

    /** On a phone in Arabic, A deletes bob's message in their chat: it is gone when the chat opens again. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "ar")
    public void messageDeletedOnAPhoneInArabicIsGone() throws Exception {
        try (AppStart start = new AppStart()) {
            Intent open = new Intent(start.app, MyPrivateMessageActivity.class).putExtra("EXTRA_TARGET_USER", "bob");
            tv.ip.my.chat.fragments.ChatFragment chat = longPressBobsMessage(start, open);
            chat.deleteButton.performClick();
            chat.errorDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            start.settle();
            MyPrivateMessageActivity again = (MyPrivateMessageActivity) start.follow(open);
            start.settle();
            assertTrue(again.chatFragment.messageList.isEmpty());
        }
    }

    /** A signs up, bob's message comes in, and A opens their chat (open) and long-presses it. */
    private static tv.ip.my.chat.fragments.ChatFragment longPressBobsMessage(AppStart start, Intent open) throws Exception {
        start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
        AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", "lunch at noon?").put("so", "bob").put("cm", 0));
        start.settle();
        ChatDatabase.instance.setIrmUser("bob", true);
        tv.ip.my.chat.fragments.ChatFragment chat = ((MyPrivateMessageActivity) start.follow(open)).chatFragment;
        assertTrue(start.await(() -> chat.messageList.size() == 1));
        View row = chat.chatAdapter.getView(0, null, chat.chatListView);
        ((ChatViewHolder) row.getTag()).emptyView.performLongClick();
        return chat;
    }

    /** A signs up, opens the chat with bob, types and sends; the engine confirms the message or not. */
    private void sendAsA(ApiStandIn server, boolean engineConfirms) throws Exception {
        try (AppStart start = new AppStart(server)) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            nickA = ChatController.instance.getOwnNick();
            AppStart.useEngineCommunicator(new MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
                @Override
                public boolean sendPrivateMessage(String text, String nick, ChatMsgMode mode) {
                    if (mode == ChatMsgMode.CHAT_MSG_MODE_PRIVMSG && engineText == null) engineText = text;
                    return engineConfirms;
                }
            });
            // bob is one of A's contacts on the app (as the contacts sync stores them)
            ChatDatabase.instance.setIrmUser("bob", true);
            MyPrivateMessageActivity screen = (MyPrivateMessageActivity) start.follow(
                    new Intent(start.app, MyPrivateMessageActivity.class).putExtra("EXTRA_TARGET_USER", "bob"));
            screen.chatFragment.messageEditText.setText(TEXT);
            screen.chatFragment.sendButton.performClick();
            assertTrue(start.await(() -> engineText != null));
            if (!engineConfirms) {
                // the server holds it for bob: the message leaves the list of those waiting to be sent again
                assertTrue(server.requests().toString(), start.await(() -> !server.mailboxOf("bob").isEmpty()));
                assertTrue(start.await(() -> ChatController.instance.outgoingMessages.isEmpty()));
            } else {
                // the engine's ack of its sid takes the message off the engine's pending list
                HeartEventHandler hub = ChatController.instance.serviceHub;
                assertEquals(1, hub.pendingMessages.size());
                java.util.List<?> shown = screen.chatFragment.messageList;
                int sending = ((ChatMessage) shown.get(shown.size() - 1)).status;
                char ctcp = (char) SettingsStore.DEFAULT_MIN_ITEMS;
                AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", ctcp + "PRIVMSGACK " + engineText.substring(0, engineText.indexOf((char) SettingsStore.DEFAULT_MAX_ITEMS)) + ctcp)
                        .put("so", "bob").put("cm", 0));
                assertTrue(start.await(() -> hub.pendingMessages.isEmpty()));
                assertTrue(ChatController.instance.outgoingMessages.isEmpty());
                // the open chat shows the status that the ack stored, no longer "sending"
                int acked = ChatDatabase.instance.getMessagePage("bob", 1, 0).get(0).status;
                assertTrue(acked != sending);
                assertTrue(start.await(() -> ((ChatMessage) screen.chatFragment.messageList.get(screen.chatFragment.messageList.size() - 1)).status == acked));
            }
        }
    }

    /** A new process of the app, signed in as bob with his device, with the API server setting on server. */
    private static Application startAsBob(ApiStandIn server, String[] device) throws Exception {
        Application app = AppStart.signedInProcess("bob", device, server);
        AppStart.startHub(app);
        return app;
    }

    private void assertShownOnceInBobsChat(Application app) throws Exception {
        MyPrivateMessageActivity chat = Robolectric.buildActivity(MyPrivateMessageActivity.class,
                new Intent(app, MyPrivateMessageActivity.class).putExtra("EXTRA_TARGET_USER", nickA)).setup().get();
        AppStart.await(() -> !chat.chatFragment.messageList.isEmpty(), Duration.ofSeconds(2));
        assertEquals(1, chat.chatFragment.messageList.size());
        ChatMessage shown = (ChatMessage) chat.chatFragment.messageList.get(0);
        assertEquals(TEXT, shown.getText());
        assertEquals(nickA, shown.sender);
    }
}
