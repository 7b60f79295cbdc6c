package tv.ip.my.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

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

/**
 * J29: a command of the web chat held in the device's mailbox (an item whose "data" is an object)
 * is fetched by the message polling and handed to WebChatManager: the web chat gets paired (its
 * websocket key, code and web server are stored) and its "list the conversations" command is
 * answered to that web server with the device's conversations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebChatCommandTest {

    private FrontServer server;

    @After
    public void stop() {
        if (server != null) server.close();
    }

    @Test
    public void webChatCommandInTheMailboxPairsAndIsAnswered() throws Exception {
        server = new FrontServer();
        AtomicBoolean served = new AtomicBoolean();
        String mailbox = new JSONArray()
                .put(new JSONObject().put("id", "m1").put("sequence", "1").put("source", "alice").put("text", "hi").put("ts", System.currentTimeMillis()))
                .put(new JSONObject().put("id", "w1").put("data", new JSONObject().put("action", "1")
                        .put("webserver", server.url() + "/webchat").put("code", "code-7").put("webSocket", "ws-42").put("pushSeq", 3)))
                .toString();
        server.serve("/", request -> FrontServer.route(request).equals("GET /device/dev1/message")
                ? (served.getAndSet(true) ? "[]" : mailbox) : FrontServer.empty(request));

        // The app's start (as MyApp does it) with a signed-in device; the polling starts with it.
        Application app = AppStart.signedInProcess("me", "dev1", "secret", server);
        AppStart.startHub(app);

        assertTrue("the web chat got no answer", AppStart.await(() -> server.wasAsked("POST /webchat"), Duration.ofSeconds(5)));
        assertEquals("ws-42", ChatDatabase.instance.getStringSetting("webchat_saved_websocket_key"));
        JSONObject answer = new JSONObject(server.body("POST /webchat"));
        assertEquals("1", answer.getString("action"));
        assertEquals("code-7", answer.getString("code"));
        JSONArray conversations = answer.getJSONArray("data");
        assertEquals(1, conversations.length());
        assertEquals("alice", conversations.getJSONObject(0).getString("target"));
    }
}
