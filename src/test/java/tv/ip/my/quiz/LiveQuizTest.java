package tv.ip.my.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.start.AppStart;

/**
 * Live quiz: a quiz session arrives carrying the open question, the manager asks the quiz
 * server for a session (quiz_server setting), then the player answers and the answer is recorded
 * as the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LiveQuizTest {

    @Test
    public void sessionWithQuestionThenAnswerIsAccepted() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650042");
            QuizManager quiz = new QuizManager(null, "quiz-channel");

            quiz.applySession("{\"quiz_id\":42,\"players\":12,\"question_id\":7,\"seq\":1,\"duration\":3000,"
                    + "\"text\":\"2+2?\",\"options\":[\"3\",\"4\",\"5\"]}");
            QuizQuestion question = quiz.getQuestion(7);
            assertNotNull(question);
            assertEquals(3, question.options.size());
            assertEquals(9000, question.timerDuration);
            assertEquals(12, quiz.players);

            assertTrue("session not opened: " + start.quizServer.requests(), start.await(() -> quiz.state == 2));
            assertFalse(quiz.sessionKey.isEmpty());
            assertTrue(quiz.ready);

            final int[] delivered = {0};
            quiz.submitAnswer(7, 1, new androidx.core.content.res.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response, tv.ip.my.util.NotificationType type) {
                    delivered[0]++;
                }
            });
            assertTrue("answer not accepted: " + start.quizServer.requests(), start.await(() -> quiz.state == 4 && delivered[0] == 1));
            assertEquals(1, question.selectedIndex);
            assertEquals(null, quiz.pendingAnswer);
            assertFalse(quiz.finished);
        }
    }
}
