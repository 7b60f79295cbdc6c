package tv.ip.my.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.RoomActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * J21 poll: a "POLL SESSION" chat command opens the poll session on the poll server (quiz_server
 * setting) and the user's vote on its question is sent and recorded as the server accepts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PollVoteTest {

    private FrontServer server;

    @Before
    public void setUp() throws Exception {
        server = new FrontServer();
        server.serve("/poll/session", request -> "{\"data\":{\"skey\":\"poll-key-5\"}}");
        server.serve("/poll/", request -> "{\"ok\":true}");
        AppStart.newProcess();
        ChatDatabase.instance.setStringSetting("quiz_server", server.url());
        ChatController.instance.settings.initSettings();
        // a signed-in account, stored as the sign-in screen stores it (polls are for signed-in users)
        tv.ip.my.controller.UserConfig account = new tv.ip.my.controller.UserConfig("voter", "dev-5", "secret-5", "", "", false, true);
        ChatController.instance.settings.userInfo = account;
        account.setActive(true, true);
    }

    @After
    public void tearDown() {
        server.close();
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

        assertTrue("session not opened: " + server.asked, AppStart.await(() -> poll.state == 2, Duration.ofSeconds(5)));
        assertEquals("poll-key-5", poll.sessionKey);
        String session = server.asked.get(0);
        assertEquals(5, new JSONObject(session.substring(session.indexOf('{'))).getInt("poll_id"));

        final int[] delivered = {0};
        poll.submitAnswer(3, 1, new androidx.core.content.res.b_2() {
            @Override
            public void j(JSONObject response, tv.ip.my.util.NotificationType type) {
                delivered[0]++;
            }
        });
        assertTrue("vote not accepted: " + server.asked, AppStart.await(() -> poll.state == 4 && delivered[0] == 1, Duration.ofSeconds(5)));
        assertEquals(1, question.chosenOption);
        String vote = server.asked.get(1);
        assertTrue(vote, vote.startsWith("POST /poll/answer?skey=poll-key-5 "));
        JSONObject body = new JSONObject(vote.substring(vote.indexOf('{')));
        assertEquals(3, body.getInt("question_id"));
        assertEquals(1, body.getInt("option"));
    }
}
