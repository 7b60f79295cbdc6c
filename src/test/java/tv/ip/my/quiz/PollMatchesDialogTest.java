package tv.ip.my.quiz;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.activities.RoomActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/**
 * The end of a poll in a class room: "POLL FINISH" asks the poll server for the user's matches,
 * the room shows the open-matches dialog, and its close button takes the dialog down.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class PollMatchesDialogTest {

    @Test
    public void finishedPollShowsTheMatchesDialogWhichCloses() throws Exception {
        try (AppStart start = new AppStart(); FrontServer front = new FrontServer(start)) {
            front.serve("/room/user", request -> "{\"server\":[],\"config\":{},\"rooms\":[{\"name\":\"bio-lmn\",\"topic\":\"Biology\"}]}");
            front.serve("/poll/session", request -> "{\"data\":{\"skey\":\"poll-key-7\"}}");
            front.serve("/poll/match", request -> "{\"data\":{\"matches\":[{\"nick\":\"ana\"}]}}");
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650027");
            ChatDatabase.instance.setStringSetting("quiz_server", front.url());
            ChatController.instance.settings.initSettings();
            RoomActivity room = start.openOnlyClassRoom(main);

            PollSession poll = room.pollSession;
            poll.handleMessage("POLL SESSION {\"poll_id\":7,\"question_id\":1,\"seq\":1,\"text\":\"Q?\",\"options\":[\"A\",\"B\"]}");
            assertTrue("no poll session: " + front.asked, start.await(() -> "poll-key-7".equals(poll.sessionKey)));
            poll.handleMessage("POLL FINISH {\"poll_id\":7}");
            assertTrue("no matches dialog: " + front.asked, start.await(() -> room.pollDialog != null && room.pollDialog.isShowing()));

            room.pollDialog.findViewById(R.id.btn_close).performClick();
            assertFalse(room.pollDialog.isShowing());
            assertFalse(room.pollDialogShown);
        }
    }
}
