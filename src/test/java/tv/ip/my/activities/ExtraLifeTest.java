package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.quiz.QuizManager;
import tv.ip.start.AppStart;

/** In the drawer's "extra life" screen the user types the nick of the friend who invited them (checked as typed) and sends it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ExtraLifeTest {

    /** A friend's code: the screen closes, and the next quiz shows the player one life. */
    @Test
    public void typedInviterIsCheckedAndSent() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.addUser("maria.s", "Maria", "pw1234");
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340020");
            GetExtraLifeActivity screen = openExtraLife(start, main);

            screen.invitationCodeInput.setText("maria.s");
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().contains("GET /nick/maria.s -> 200")));
            assertTrue(AppStart.texts(screen).toString(), start.await(() -> screen.errorView.getText().toString().equals(screen.getString(R.string.invitation_hint_available))));
            screen.findViewById(R.id.registerFinish).performClick();
            String device = ChatController.instance.settings.userInfo.deviceId;
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().contains("POST /device/" + device + "/set -> 200")));
            assertTrue(AppStart.texts(screen).toString(), start.await(screen::isFinishing));

            main.openChannel("quizchan", null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            AppStart.engineEvent("srv_enter_channel", new JSONObject().put("c", "quizchan").put("co", 0).put("vu", 1));
            AppStart.quizHostSays("QUIZ SESSION {\"quiz_id\":5,\"players\":3}");
            QuizManager quiz = channel.quizManager;
            assertTrue(start.quizServer.requests().toString(), start.await(() -> quiz.state == 2));
            AppStart.quizHostSays("QUIZ QUESTION {\"quiz_id\":5,\"question_id\":1,\"seq\":1,\"duration\":20000,\"text\":\"2+2?\",\"options\":[\"3\",\"4\"]}");
            start.settle();
            TextView lives = channel.getSupportFragmentManager().findFragmentByTag("QUIZ_TAG").requireView().findViewById(R.id.life_count_txt);
            assertEquals("1", lives.getText().toString());
        }
    }

    /** An unknown code shows as unavailable while typed, and the server refuses it as it refuses the user's own: the screen stays, no life. */
    @Test
    public void unknownOrOwnCodeIsRefused() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340021");
            GetExtraLifeActivity screen = openExtraLife(start, main);
            String set = "POST /device/" + ChatController.instance.settings.userInfo.deviceId + "/set -> ";

            screen.invitationCodeInput.setText("nobody.here");
            assertTrue(AppStart.texts(screen).toString(), start.await(() -> screen.errorView.getText().toString().equals(screen.getString(R.string.invitation_hint_unavailable))));
            screen.findViewById(R.id.registerFinish).performClick();
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().contains(set + "404")));

            screen.invitationCodeInput.setText(ChatController.instance.getNick());
            screen.findViewById(R.id.registerFinish).performClick();
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().contains(set + "400")));
            start.settle();
            assertFalse(screen.isFinishing());
            assertEquals(null, screen.progressDialog);
            assertEquals(0, start.server.user(ChatController.instance.getNick()).get("lifes").getAsInt());
        }
    }

    private static GetExtraLifeActivity openExtraLife(AppStart start, MyMainActivity main) {
        main.profileMenu.extraLifeButton.performClick();
        Activity landed = start.afterAction();
        assertTrue(AppStart.describe(landed), landed instanceof GetExtraLifeActivity);
        return (GetExtraLifeActivity) landed;
    }
}
