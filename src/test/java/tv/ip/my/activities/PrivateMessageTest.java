package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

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
import tv.ip.start.FrontServer;

/**
 * J11: user A, signed up through the app, writes to bob in the private chat screen and sends. The
 * message goes to the engine, and to A's mailbox request when the engine does not confirm it, each
 * in the form the app's own receivers read: bob's device (a new process of the app signed in as
 * bob) gets it from its mailbox poll, or from its engine, and bob's chat with A shows A's text.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PrivateMessageTest {

    private static final String TEXT = "hi bob, lunch?";
    private String nickA;
    private String mailboxBody;
    private String engineText;

    @Test
    public void messageThroughTheMailboxShowsInBobsChatWithA() throws Exception {
        sendAsA(false);
        JSONObject sent = new JSONObject(mailboxBody);
        assertEquals("bob", sent.getString("target"));
        assertEquals(TEXT, sent.getString("text"));

        // as the server delivers it to bob's mailbox: A's body with the message id, its source and
        // the server's sequence and time (the keys the mailbox receivers require)
        String delivered = new JSONObject(mailboxBody).put("id", "m1").put("source", nickA).put("sequence", "41")
                .put("ts", System.currentTimeMillis()).toString();
        AtomicBoolean served = new AtomicBoolean();
        try (FrontServer server = new FrontServer()) {
            server.serve("/", r -> FrontServer.route(r).equals("GET /device/devB/message")
                    ? (served.getAndSet(true) ? "[]" : "[" + delivered + "]") : FrontServer.empty(r));
            Application app = startAsBob(server);
            assertTrue(AppStart.await(() -> server.wasAsked("POST /device/devB/message/confirm"), Duration.ofSeconds(5)));
            assertShownOnceInBobsChat(app);
        }
    }

    @Test
    public void messageThroughTheEngineShowsOnceInBobsChatWithA() throws Exception {
        sendAsA(true);
        try (FrontServer server = new FrontServer()) {
            server.serve("/", FrontServer::empty);
            Application app = startAsBob(server);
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

    /** J08: A long-presses bob's message, taps reply, types and sends: the text quotes bob's message. */
    @Test
    public void replyToBobsMessageQuotesIt() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", "lunch at noon?").put("so", "bob").put("cm", 0));
            start.settle();
            ChatDatabase.instance.setIrmUser("bob", true);
            MyPrivateMessageActivity screen = (MyPrivateMessageActivity) start.follow(
                    new Intent(start.app, MyPrivateMessageActivity.class).putExtra("EXTRA_TARGET_USER", "bob"));
            tv.ip.my.chat.fragments.ChatFragment chat = screen.chatFragment;
            assertTrue(start.await(() -> chat.messageList.size() == 1));
            View row = chat.chatAdapter.getView(0, null, chat.chatListView);
            ((ChatViewHolder) row.getTag()).emptyView.performLongClick();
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

    /** A signs up, opens the chat with bob, types and sends; the engine confirms the message or not. */
    private void sendAsA(boolean engineConfirms) throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            nickA = ChatController.instance.getCurrentServer();
            String route = "POST /device/" + ChatController.instance.notificationClient.deviceId + "/message";
            FrontServer front = new FrontServer(start);
            front.serve(route.substring(5), r -> r.startsWith("POST") ? "{\"id\":\"1\"}" : "[]");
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
                assertTrue(front.asked.toString(), start.await(() -> front.wasAsked(route)));
                mailboxBody = front.body(route);
                // the server took it: the message leaves the list of those waiting to be sent again
                assertTrue(start.await(() -> ChatController.instance.channelList.isEmpty()));
            } else {
                // the engine's ack of its sid takes the message off the engine's pending list
                HeartEventHandler hub = ChatController.instance.serviceHub;
                assertEquals(1, hub.pendingMessages.size());
                char ctcp = (char) SettingsStore.DEFAULT_MIN_ITEMS;
                AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", ctcp + "PRIVMSGACK " + engineText.substring(0, engineText.indexOf((char) SettingsStore.DEFAULT_MAX_ITEMS)) + ctcp)
                        .put("so", "bob").put("cm", 0));
                assertTrue(start.await(() -> hub.pendingMessages.isEmpty()));
                assertTrue(ChatController.instance.channelList.isEmpty());
            }
            front.close();
        }
    }

    /** A new process of the app, signed in as bob, with the API server setting on server. */
    private static Application startAsBob(FrontServer server) throws Exception {
        Application app = AppStart.signedInProcess("bob", "devB", "secret", server);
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
