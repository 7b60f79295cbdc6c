package tv.ip.my.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.start.AppStart;

/** J20: in the drawer's "extra life" screen the user types the nick of the friend who invited them (checked as typed) and sends it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ExtraLifeTest {

    @Test
    public void typedInviterIsCheckedAndSent() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.addUser("maria.s", "Maria", "pw1234");
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340020");
            main.profileMenu.extraLifeButton.performClick();
            Activity landed = start.afterAction();
            assertTrue(AppStart.describe(landed), landed instanceof GetExtraLifeActivity);
            GetExtraLifeActivity screen = (GetExtraLifeActivity) landed;

            screen.invitationCodeInput.setText("maria.s");
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().contains("GET /nick/maria.s -> 200")));
            screen.findViewById(R.id.registerFinish).performClick();
            String device = ChatController.instance.settings.userInfo.deviceId;
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().contains("POST /device/" + device + "/set -> 200")));
            assertTrue(AppStart.texts(screen).toString(), start.await(screen::isFinishing));
        }
    }
}
