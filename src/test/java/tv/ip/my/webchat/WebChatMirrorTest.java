package tv.ip.my.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;
import tv.ip.myheart.RemoteMessage;

/**
 * J29: with a web chat paired (its websocket key, code and web server stored as the web chat
 * stores them), a private chat message that the engine delivers is mirrored by WebChatManager to
 * the web server as a web chat command carrying that message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebChatMirrorTest {

    private FrontServer server;

    @After
    public void stop() {
        if (server != null) server.close();
    }

    @Test
    public void incomingChatMessageIsMirroredToTheWebChat() throws Exception {
        server = new FrontServer();
        server.serve("/", FrontServer::empty);

        // The app's start (as MyApp does it) with a signed-in device and a paired web chat.
        Application app = AppStart.signedInProcess("me", "dev1", "secret", server);
        ChatDatabase.instance.setStringSetting("webchat_saved_websocket_key", "ws-42");
        ChatDatabase.instance.setStringSetting("webchat_saved_lastcode_key", "code-7");
        ChatDatabase.instance.setStringSetting("webchat_saved_webserver_key", server.url() + "/webchat");
        AppStart.startHub(app);

        // the engine delivers a private message from alice
        RemoteMessage message = new RemoteMessage();
        message.data = new JSONObject().put("me", "hello from alice").put("so", "Alice").put("cm", 0);
        ChatController.instance.serviceHub.handleChatMessage(message);
        assertTrue("no web chat command reached the web server", AppStart.await(() -> server.wasAsked("POST /webchat"), Duration.ofSeconds(5)));
        JSONObject command = new JSONObject(server.body("POST /webchat"));
        assertEquals("4", command.getString("action"));
        assertEquals("ws-42", command.getString("webSocket"));
        assertEquals("code-7", command.getString("code"));
        JSONArray data = command.getJSONArray("data");
        assertEquals(1, data.length());
        JSONObject mirrored = data.getJSONObject(0);
        assertEquals("alice", mirrored.getString("target"));
        assertEquals("hello from alice", mirrored.getString("text"));
        assertEquals("alice", mirrored.getString("source"));
    }
}
