package tv.ip.my.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;

/**
 * J20 live quiz: a quiz session arrives carrying the open question, the manager asks the quiz
 * server for a session (quiz_server setting), then the player answers and the answer is recorded
 * as the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LiveQuizTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/quiz/session", exchange -> {
            requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, 200, "{\"data\":{\"skey\":\"skey-77\",\"lifes\":1,\"playing\":true,\"used_lifes\":false}}");
        });
        server.createContext("/quiz/answer", exchange -> {
            requests.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, 200, "{\"ok\":true}");
        });
        server.start();
        // a fresh process: MyApp creates the controller only while it is unset
        tv.ip.start.AppStart.newProcess();
        ChatDatabase.instance.setStringSetting("quiz_server", "http://127.0.0.1:" + server.getAddress().getPort());
        ChatController.instance.settings.initSettings();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    @Test
    public void sessionWithQuestionThenAnswerIsAccepted() throws Exception {
        QuizManager quiz = new QuizManager(null, "quiz-channel");

        quiz.applySession("{\"quiz_id\":42,\"players\":12,\"question_id\":7,\"seq\":1,\"duration\":3000,"
                + "\"text\":\"2+2?\",\"options\":[\"3\",\"4\",\"5\"]}");
        QuizQuestion question = quiz.getQuestion(7);
        assertNotNull(question);
        assertEquals(3, question.options.size());
        assertEquals(9000, question.timerDuration);
        assertEquals(12, quiz.players);

        assertTrue("session not opened: " + requests, await(() -> quiz.state == 2));
        assertEquals("skey-77", quiz.sessionKey);
        assertTrue(quiz.ready);
        JSONObject sessionBody = new JSONObject(requests.get(0).substring(requests.get(0).indexOf(' ') + 1));
        assertEquals(42, sessionBody.getInt("quiz_id"));

        final int[] delivered = {0};
        quiz.submitAnswer(7, 1, new androidx.core.content.res.b_2() {
            @Override
            public void j(JSONObject response, tv.ip.my.util.NotificationType type) {
                delivered[0]++;
            }
        });
        assertTrue("answer not accepted: " + requests, await(() -> quiz.state == 4 && delivered[0] == 1));
        assertEquals(1, question.selectedIndex);
        assertEquals(null, quiz.pendingAnswer);
        String answer = requests.get(1);
        assertTrue(answer, answer.startsWith("/quiz/answer?skey=skey-77 "));
        JSONObject answerBody = new JSONObject(answer.substring(answer.indexOf(' ') + 1));
        assertEquals(7, answerBody.getInt("question_id"));
        assertEquals(1, answerBody.getInt("option"));
        assertFalse(quiz.finished);
    }
}
