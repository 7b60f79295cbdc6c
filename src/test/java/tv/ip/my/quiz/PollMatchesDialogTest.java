package tv.ip.my.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.activities.MatchesActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.activities.RoomActivity;
import tv.ip.start.AppStart;

/**
 * Poll in a class room, from the start: "POLL SESSION" opens the poll's session on the poll
 * server, the user votes on the question that the room shows, and "POLL FINISH" asks the poll
 * server for the user's matches (the others who voted alike); the room's open-matches dialog opens
 * the matches screen, where a like goes to the poll server, which keeps it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PollMatchesDialogTest {

    @Test
    public void voteInAClassRoomPollOpensItsMatchesAndKeepsALike() throws Exception {
        try (AppStart start = new AppStart()) {
            JsonObject room = new JsonObject();
            room.addProperty("name", "bio-lmn");
            room.addProperty("topic", "Biology");
            start.server.addRoom(room);
            // the other voters of the poll: ana and rui vote alike, eva not
            start.quizServer.vote(7, "ana", 1, 1);
            start.quizServer.vote(7, "rui", 1, 1);
            start.quizServer.vote(7, "eva", 1, 0);
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650027");
            RoomActivity screen = start.openOnlyClassRoom(main);
            AppStart.engineEvent("srv_enter_channel", new JSONObject().put("c", "bio-lmn").put("co", 0).put("vu", 1));

            chat("POLL SESSION {\"poll_id\":7}");
            PollSession poll = screen.pollSession;
            assertTrue("no poll session: " + start.quizServer.requests(), start.await(() -> poll.state == 2 && !poll.sessionKey.isEmpty()));
            chat("POLL QUESTION {\"poll_id\":7,\"question_id\":1,\"seq\":1,\"text\":\"Q?\",\"options\":[\"A\",\"B\"]}");
            start.settle();
            QuizQuestionFragment question = (QuizQuestionFragment) screen.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG");
            question.answerButtons.get(1).performClick();
            assertTrue("vote not taken: " + start.quizServer.requests(), start.await(() -> poll.state == 4));

            chat("POLL FINISH {\"poll_id\":7}");
            assertTrue("no matches dialog: " + start.quizServer.requests(), start.await(() -> screen.pollDialog != null && screen.pollDialog.isShowing()));
            // matches (ana and rui voted alike): the dialog opens them, on the poll client of a new session
            screen.pollDialog.findViewById(R.id.btn_open_matches).performClick();
            MatchesActivity matches = (MatchesActivity) start.afterAction();
            assertFalse(screen.pollDialog.isShowing());
            assertTrue("no match shown: " + start.quizServer.requests(), start.await(() -> matches.matchView.getVisibility() == View.VISIBLE));
            assertEquals("ana", matches.currentMatchKey);
            assertEquals("1/2", matches.matchCountText.getText().toString());
            // a like goes to the poll server, which keeps it: the screen opened again goes on with the next match
            matches.matchButton.performClick();
            assertTrue("like not kept: " + start.quizServer.requests(), start.await(() -> matches.candidateLabels.contains("ana")));
            MatchesActivity again = (MatchesActivity) start.follow(new Intent(start.app, MatchesActivity.class).putExtra("EXTRA_SKEY", poll.sessionKey));
            assertTrue("no match shown: " + start.quizServer.requests(), start.await(() -> again.matchView.getVisibility() == View.VISIBLE));
            assertEquals("rui", again.currentMatchKey);
        }
    }

    /** A message of the room's chat from the poll's host, as the engine hands it. */
    private static void chat(String text) throws Exception {
        AppStart.engineEvent("srv_privmsg", new JSONObject().put("me", text).put("so", "PollHost").put("cm", 1));
    }
}
