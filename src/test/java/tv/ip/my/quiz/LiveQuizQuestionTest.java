package tv.ip.my.quiz;

import static org.junit.Assert.assertEquals;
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
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * J20 live quiz in the channel screen: the channel chat brings the quiz's session, then a
 * question; the player taps an answer, which goes to the quiz server; the question's result
 * arrives in the chat and the screen shows it, with the player still in the game.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LiveQuizQuestionTest {

    @Test
    public void answeredQuestionShowsItsResult() throws Exception {
        try (AppStart start = new AppStart(); FrontServer quizServer = new FrontServer()) {
            quizServer.serve("/quiz/session", request -> "{\"data\":{\"skey\":\"skey-5\",\"lifes\":0,\"playing\":true}}");
            quizServer.serve("/quiz/answer", request -> "{\"ok\":true}");
            ChatDatabase.instance.setStringSetting("quiz_server", quizServer.url());
            ChatController.instance.settings.initSettings();
            BaseActivity main = (BaseActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            main.openChannel("quizchan", null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            AppStart.engineEvent("srv_enter_channel", new JSONObject().put("c", "quizchan").put("co", 0).put("vu", 1));

            chat("QUIZ SESSION {\"quiz_id\":9,\"players\":40}");
            QuizManager quiz = channel.quizManager;
            assertTrue(start.await(() -> quiz.state == 2));
            chat("QUIZ QUESTION {\"quiz_id\":9,\"question_id\":3,\"seq\":1,\"duration\":20000,\"text\":\"Capital of Peru?\",\"options\":[\"Quito\",\"Lima\",\"Bogota\"]}");
            start.settle();
            QuizQuestionFragment2 question = (QuizQuestionFragment2) channel.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG");
            assertEquals("Capital of Peru?", question.questionTxt.getText().toString());
            assertEquals(3, question.answerButtons.size());

            Button lima = question.answerButtons.get(1);
            lima.performClick();
            assertTrue("answer not sent", start.await(() -> quiz.state == 4));
            assertEquals(1, new JSONObject(quizServer.body("POST /quiz/answer")).getInt("option"));

            chat("QUIZ RESULT {\"quiz_id\":9,\"question_id\":3,\"seq\":1,\"correct\":1,\"options\":[\"Quito\",\"Lima\",\"Bogota\"],\"stats\":[5,30,5]}");
            start.settle();
            QuizQuestionFragment2 result = (QuizQuestionFragment2) channel.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG");
            // a right answer keeps the player in the game, on the result (a wrong one moves to 6, eliminated)
            assertEquals(5, quiz.state);
            assertTrue(quiz.ready);
            assertEquals(View.VISIBLE, result.correctLabel.getVisibility());
            assertEquals(3, result.answerView.getChildCount());
        }
    }

    /** A channel message of the engine, from the quiz's host. */
    private static void chat(String text) throws Exception {
        AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", text).put("so", "QuizHost").put("cm", 1));
    }
}
