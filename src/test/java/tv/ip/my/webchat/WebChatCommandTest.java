package tv.ip.my.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ControllerMarker;
import tv.ip.my.controller.MainController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;

/**
 * J29: a command of the web chat held in the device's mailbox (an item whose "data" is an object)
 * is fetched by the message polling and handed to WebChatManager: the web chat gets paired (its
 * websocket key, code and web server are stored) and its "list the conversations" command is
 * answered to that web server with the device's conversations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebChatCommandTest {

    private HttpServer server;
    private final List<String> commands = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void webChatCommandInTheMailboxPairsAndIsAnswered() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AtomicBoolean served = new AtomicBoolean();
        String mailbox = new JSONArray()
                .put(new JSONObject().put("id", "m1").put("sequence", "1").put("source", "alice").put("text", "hi").put("ts", System.currentTimeMillis()))
                .put(new JSONObject().put("id", "w1").put("data", new JSONObject().put("action", "1")
                        .put("webserver", base + "/webchat").put("code", "code-7").put("webSocket", "ws-42").put("pushSeq", 3)))
                .toString();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.equals("/webchat")) commands.add(body);
            String answer = path.equals("/channel/categories") ? "[]" : "{}";
            if ("GET".equals(exchange.getRequestMethod()) && path.equals("/device/dev1/message")) {
                answer = served.getAndSet(true) ? "[]" : mailbox;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        // The app's start (as MyApp does it) with a signed-in device; the polling starts with it.
        Application app = RuntimeEnvironment.getApplication();
        ChatController.instance = null;
        ChatController.Session = null;
        UserDatabaseHelper.instance = new UserDatabaseHelper(app, "user_conf.db", null, 8);
        UserDatabaseHelper.instance.insertUserConf("me", "dev1", "secret");
        ChatDatabase.instance = null;
        ChatDatabase.initialize(app);
        ChatDatabase.instance.setStringSetting("mas_server", base);
        ChatDatabase.instance.setLongSetting("server_type_key", 1L);
        ChatController.instance = new MainController(app, new ControllerMarker() {});
        ChatController.instance.initialize();

        for (int i = 0; i < 200 && commands.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertFalse("the web chat got no answer", commands.isEmpty());
        assertEquals("ws-42", ChatDatabase.instance.getStringSetting("webchat_saved_websocket_key"));
        JSONObject answer = new JSONObject(commands.get(0));
        assertEquals("1", answer.getString("action"));
        assertEquals("code-7", answer.getString("code"));
        JSONArray conversations = answer.getJSONArray("data");
        assertEquals(1, conversations.length());
        assertEquals("alice", conversations.getJSONObject(0).getString("target"));
    }
}
