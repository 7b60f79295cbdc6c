package tv.ip.my.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.ChannelActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.start.AppStart;

/**
 * Live quiz in the channel screen, from the start: the channel chat brings the quiz's session,
 * which the quiz server opens, then a question; the player taps an answer, which the quiz server
 * keeps; the question's result arrives in the chat and the screen shows it, with the player still in
 * the game; at the quiz's end the screen shows the result that the quiz server computes from the
 * answers.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LiveQuizQuestionTest {

    @Test
    public void answeredQuestionShowsItsResult() throws Exception {
        try (AppStart start = new AppStart()) {
            // two other players: one right, one wrong
            start.quizServer.answer(9, "caio", 3, 1);
            start.quizServer.answer(9, "bia", 3, 0);
            BaseActivity main = (BaseActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            main.openChannel("quizchan", null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            AppStart.engineEvent("srv_enter_channel", new JSONObject().put("c", "quizchan").put("co", 0).put("vu", 1));

            AppStart.quizHostSays("QUIZ SESSION {\"quiz_id\":9,\"players\":40}");
            QuizManager quiz = channel.quizManager;
            assertTrue(start.await(() -> quiz.state == 2));
            assertFalse(quiz.sessionKey.isEmpty());
            assertTrue(quiz.ready);
            AppStart.quizHostSays("QUIZ QUESTION {\"quiz_id\":9,\"question_id\":3,\"seq\":1,\"duration\":20000,\"text\":\"Capital of Peru?\",\"options\":[\"Quito\",\"Lima\",\"Bogota\"]}");
            start.settle();
            QuizQuestionFragment2 question = (QuizQuestionFragment2) channel.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG");
            assertEquals("Capital of Peru?", question.questionTxt.getText().toString());
            assertEquals(3, question.answerButtons.size());

            Button lima = question.answerButtons.get(1);
            lima.performClick();
            assertTrue("answer not taken: " + start.quizServer.requests(), start.await(() -> quiz.state == 4));

            // the quiz's host reveals the right option
            start.quizServer.reveal(9, 3, 1);
            AppStart.quizHostSays("QUIZ RESULT {\"quiz_id\":9,\"question_id\":3,\"seq\":1,\"correct\":1,\"options\":[\"Quito\",\"Lima\",\"Bogota\"],\"stats\":[5,30,5]}");
            start.settle();
            QuizQuestionFragment2 result = (QuizQuestionFragment2) channel.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG");
            // a right answer keeps the player in the game, on the result (a wrong one moves to 6, eliminated)
            assertEquals(5, quiz.state);
            assertTrue(quiz.ready);
            assertEquals(View.VISIBLE, result.correctLabel.getVisibility());
            assertEquals(3, result.answerView.getChildCount());

            AppStart.quizHostSays("QUIZ FINISH {\"quiz_id\":9}");
            assertTrue(start.await(() -> channel.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG") instanceof QuizResultFragment
                    && ((QuizResultFragment) channel.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG")).winnerCount == 2));
            QuizResultFragment end = (QuizResultFragment) channel.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG");
            assertTrue(end.isWinner);
            assertEquals("caio", ((tv.ip.my.model.User) end.participants.get(0)).nick);
            assertEquals(ChatController.instance.getNick(), ((tv.ip.my.model.User) end.participants.get(1)).nick);
            assertEquals("2", end.peopleCountText.getText().toString());
        }
    }
}
