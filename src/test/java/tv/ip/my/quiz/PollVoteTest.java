package tv.ip.my.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.RoomActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;

/**
 * J21 poll: a "POLL SESSION" chat command opens the poll session on the poll server (quiz_server
 * setting) and the user's vote on its question is sent and recorded as the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PollVoteTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/poll/", exchange -> {
            requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = (exchange.getRequestURI().getPath().equals("/poll/session")
                    ? "{\"data\":{\"skey\":\"poll-key-5\"}}" : "{\"ok\":true}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        tv.ip.start.AppStart.newProcess();
        ChatDatabase.instance.setStringSetting("quiz_server", "http://127.0.0.1:" + server.getAddress().getPort());
        ChatController.instance.settings.initSettings();
        // a signed-in account, stored as the sign-in screen stores it (polls are for signed-in users)
        tv.ip.my.controller.UserConfig account = new tv.ip.my.controller.UserConfig("voter", "dev-5", "secret-5", "", "", false, true);
        ChatController.instance.settings.userInfo = account;
        account.setActive(true, true);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    @Test
    public void pollSessionThenVoteIsRecorded() throws Exception {
        RoomActivity room = Robolectric.buildActivity(RoomActivity.class).create().get();
        PollSession poll = new PollSession(room, "mychannel");

        poll.handleMessage("POLL SESSION {\"poll_id\":5,\"question_id\":3,\"seq\":1,\"text\":\"Best team?\","
                + "\"options\":[\"Red\",\"Blue\"]}");
        PollQuestion question = poll.getQuestion(3);
        assertNotNull(question);
        assertEquals(2, question.options.size());

        assertTrue("session not opened: " + requests, await(() -> poll.state == 2));
        assertEquals("poll-key-5", poll.sessionKey);
        assertEquals(5, new JSONObject(requests.get(0).substring(requests.get(0).indexOf(' ') + 1)).getInt("poll_id"));

        final int[] delivered = {0};
        poll.submitAnswer(3, 1, new androidx.core.content.res.b_2() {
            @Override
            public void j(JSONObject response, tv.ip.my.util.NotificationType type) {
                delivered[0]++;
            }
        });
        assertTrue("vote not accepted: " + requests, await(() -> poll.state == 4 && delivered[0] == 1));
        assertEquals(1, question.chosenOption);
        String vote = requests.get(1);
        assertTrue(vote, vote.startsWith("/poll/answer?skey=poll-key-5 "));
        JSONObject body = new JSONObject(vote.substring(vote.indexOf(' ') + 1));
        assertEquals(3, body.getInt("question_id"));
        assertEquals(1, body.getInt("option"));
    }
}
