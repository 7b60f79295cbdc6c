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
import tv.ip.myheart.RemoteMessage;

/**
 * J29: with a web chat paired (its websocket key, code and web server stored as the web chat
 * stores them), a private chat message that the engine delivers is mirrored by WebChatManager to
 * the web server as a web chat command carrying that message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebChatMirrorTest {

    private HttpServer server;
    private final List<String> commands = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void incomingChatMessageIsMirroredToTheWebChat() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getPath().equals("/webchat")) commands.add(body);
            byte[] bytes = (exchange.getRequestURI().getPath().equals("/channel/categories") ? "[]" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The app's start (as MyApp does it) with a signed-in device and a paired web chat.
        Application app = RuntimeEnvironment.getApplication();
        ChatController.instance = null;
        ChatController.Session = null;
        UserDatabaseHelper.instance = new UserDatabaseHelper(app, "user_conf.db", null, 8);
        UserDatabaseHelper.instance.insertUserConf("me", "dev1", "secret");
        ChatDatabase.instance = null;
        ChatDatabase.initialize(app);
        ChatDatabase.instance.setStringSetting("mas_server", base);
        ChatDatabase.instance.setLongSetting("server_type_key", 1L);
        ChatDatabase.instance.setStringSetting("webchat_saved_websocket_key", "ws-42");
        ChatDatabase.instance.setStringSetting("webchat_saved_lastcode_key", "code-7");
        ChatDatabase.instance.setStringSetting("webchat_saved_webserver_key", base + "/webchat");
        ChatController.instance = new MainController(app, new ControllerMarker() {});
        ChatController.instance.initialize();

        // the engine delivers a private message from alice
        RemoteMessage message = new RemoteMessage();
        message.data = new JSONObject().put("me", "hello from alice").put("so", "Alice").put("cm", 0);
        ChatController.instance.serviceHub.handleChatMessage(message);
        for (int i = 0; i < 100 && commands.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }

        assertFalse("no web chat command reached the web server", commands.isEmpty());
        JSONObject command = new JSONObject(commands.get(0));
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
