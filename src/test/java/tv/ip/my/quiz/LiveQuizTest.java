package tv.ip.my.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * J20 live quiz: a quiz session arrives carrying the open question, the manager asks the quiz
 * server for a session (quiz_server setting), then the player answers and the answer is recorded
 * as the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LiveQuizTest {

    private FrontServer server;

    @Before
    public void setUp() throws Exception {
        server = new FrontServer();
        server.serve("/quiz/session", request -> "{\"data\":{\"skey\":\"skey-77\",\"lifes\":1,\"playing\":true,\"used_lifes\":false}}");
        server.serve("/quiz/answer", request -> "{\"ok\":true}");
        // a fresh process: MyApp creates the controller only while it is unset
        AppStart.newProcess();
        ChatDatabase.instance.setStringSetting("quiz_server", server.url());
        ChatController.instance.settings.initSettings();
    }

    @After
    public void tearDown() {
        server.close();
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

        assertTrue("session not opened: " + server.asked, AppStart.await(() -> quiz.state == 2, Duration.ofSeconds(5)));
        assertEquals("skey-77", quiz.sessionKey);
        assertTrue(quiz.ready);
        String session = server.asked.get(0);
        JSONObject sessionBody = new JSONObject(session.substring(session.indexOf('{')));
        assertEquals(42, sessionBody.getInt("quiz_id"));

        final int[] delivered = {0};
        quiz.submitAnswer(7, 1, new androidx.core.content.res.b_2() {
            @Override
            public void j(JSONObject response, tv.ip.my.util.NotificationType type) {
                delivered[0]++;
            }
        });
        assertTrue("answer not accepted: " + server.asked, AppStart.await(() -> quiz.state == 4 && delivered[0] == 1, Duration.ofSeconds(5)));
        assertEquals(1, question.selectedIndex);
        assertEquals(null, quiz.pendingAnswer);
        String answer = server.asked.get(1);
        assertTrue(answer, answer.startsWith("POST /quiz/answer?skey=skey-77 "));
        JSONObject answerBody = new JSONObject(answer.substring(answer.indexOf('{')));
        assertEquals(7, answerBody.getInt("question_id"));
        assertEquals(1, answerBody.getInt("option"));
        assertFalse(quiz.finished);
    }
}
