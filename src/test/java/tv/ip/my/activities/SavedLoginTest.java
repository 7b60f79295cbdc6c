package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.UserDatabaseHelper;
import tv.ip.start.AppStart;

/**
 * A log-in that this phone stored earlier (bob's device, not the active one) is listed on the
 * sign-up screen and on the drawer's "change login" screen; tapping it signs bob in on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SavedLoginTest {

    @Test
    public void storedLogInOfTheSignUpScreenSignsIn() throws Exception {
        try (AppStart start = new AppStart()) {
            String device = storeBobsLogIn(start);
            MyRegistrationActivity screen = (MyRegistrationActivity) start.launch();
            row(screen, "bob.saved").performClick();
            assertSignedInAsBob(start, device);
        }
    }

    @Test
    public void storedLogInOfTheChangeLoginScreenSignsIn() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340030");
            String device = storeBobsLogIn(start);
            main.findViewById(R.id.btn_change_login).performClick();
            Activity screen = start.afterAction();
            assertTrue(AppStart.describe(screen), screen instanceof BoxMultiRealmRegistrationActivity);
            row(screen, "bob.saved").performClick();
            assertSignedInAsBob(start, device);
        }
    }

    /** The change-login screen's TV log-in refuses a server whose port is no number with an alert, and its form stays usable. */
    @Test
    public void tvLogInWithAPortThatIsNoNumberIsRefused() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340031");
            main.findViewById(R.id.btn_change_login).performClick();
            BoxMultiRealmRegistrationActivity screen = (BoxMultiRealmRegistrationActivity) start.afterAction();
            screen.findViewById(R.id.multi_login_add).performClick();
            screen.txtTvUser.setText("bruno");
            screen.txtTvPassword.setText("bruno123");
            screen.txtTvServer.setText("chat.example:50a0");
            screen.btnTvRegisterSubmit.performClick();
            start.settle();
            assertTrue(AppStart.describe(screen), AppStart.texts(screen).contains(screen.getString(R.string.dialog_server_short)));
            assertTrue(screen.txtTvServer.isEnabled() && screen.btnTvRegisterSubmit.isEnabled());
        }
    }

    /** Bob's account on the server, and a log-in of bob that the phone keeps (not the active one). */
    private static String storeBobsLogIn(AppStart start) {
        start.server.addUser("bob.saved", "Bob", "pw1234");
        String[] device = start.server.addDevice("bob.saved");
        UserDatabaseHelper.instance.insertUserConf("bob.saved", device[0], device[1]);
        UserDatabaseHelper.instance.deactivateUser();
        if (ChatController.instance.settings.userInfo != null) ChatController.instance.settings.userInfo.setActive(true, true);
        return device[0];
    }

    private static void assertSignedInAsBob(AppStart start, String device) {
        Activity landed = start.afterAction();
        assertTrue(AppStart.describe(landed), landed instanceof MyMainActivity);
        assertEquals("bob.saved", ChatController.instance.getNick());
        assertTrue(ChatController.instance.canStartStreaming());
        assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().stream().anyMatch(r -> r.startsWith("GET /device/" + device + " -> 200"))));
    }

    /** The row of the stored log-in that shows the nick. */
    private static View row(Activity screen, String nick) {
        ViewGroup rows = screen.findViewById(R.id.multi_login_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (nick.equals(((TextView) row.findViewById(R.id.listText)).getText().toString())) return row;
        }
        throw new AssertionError(AppStart.describe(screen));
    }
}
