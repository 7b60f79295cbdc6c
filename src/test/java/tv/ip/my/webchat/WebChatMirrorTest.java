package tv.ip.my.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.myheart.RemoteMessage;
import tv.ip.start.AppStart;

/**
 * With a web chat paired, a private chat message that the engine delivers is mirrored by
 * WebChatManager to the web-chat server as a web chat command carrying that message.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WebChatMirrorTest {

    @Test
    public void incomingChatMessageIsMirroredToTheWebChat() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650031");
            String page = start.webChatServer.pair(ChatController.instance.getNick());
            start.launch();
            assertTrue("not paired", start.await(() -> !start.webChatServer.received(page).isEmpty()));

            // the engine delivers a private message from alice
            RemoteMessage message = new RemoteMessage();
            message.data = new JSONObject().put("me", "hello from alice").put("so", "Alice").put("cm", 0);
            ChatController.instance.serviceHub.handleChatMessage(message);
            assertTrue("no web chat command reached the web-chat server",
                    start.await(() -> start.webChatServer.received(page).stream().anyMatch(c -> c.get("action").getAsString().equals("4"))));
            List<JsonObject> received = start.webChatServer.received(page);
            JsonObject command = received.stream().filter(c -> c.get("action").getAsString().equals("4")).findFirst().get();
            JsonObject mirrored = command.getAsJsonArray("data").get(0).getAsJsonObject();
            assertEquals("alice", mirrored.get("target").getAsString());
            assertEquals("hello from alice", mirrored.get("text").getAsString());
            assertEquals("alice", mirrored.get("source").getAsString());
        }
    }
}
