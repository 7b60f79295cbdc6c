package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.start.AppStart;

/** A signed-up user logs out in the drawer's Account screen: the device is unregistered and the app goes back to sign-up, also at the next start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LogoutTest {

    @Test
    public void logoutUnregistersAndTheAppGoesBackToSignUp() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340002");
            String device = ChatController.instance.settings.userInfo.deviceId;
            main.findViewById(R.id.btn_account).performClick();
            AccountOptionsActivity account = (AccountOptionsActivity) start.afterAction();
            account.findViewById(R.id.btn_logout).performClick();
            account.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(start.server.requests().toString(), start.await(() -> start.server.requests().contains("POST /device/" + device + "/unregister -> 200")));

            Activity landed = start.afterAction();
            assertTrue(AppStart.describe(landed), landed instanceof MyRegistrationActivity);
            assertTrue(main.isFinishing());
            assertFalse(ChatController.instance.canStartStreaming());
            landed = start.launch();
            assertTrue(AppStart.describe(landed), landed instanceof MyRegistrationActivity);
        }
    }

    /** Back on the main screen signs out too: the sign-up screen it lands on offers the chat server the app used, not the user's nick. */
    @Test
    public void backOnTheMainScreenKeepsTheChatServerForTheNextLogIn() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912340003");
            String host = ChatController.instance.settings.serverHost;
            main.onBackPressed();

            Activity landed = start.afterAction();
            assertTrue(AppStart.describe(landed), landed instanceof MyRegistrationActivity);
            assertEquals(host, ((MyRegistrationActivity) landed).tvServerInput.getText().toString());
        }
    }
}
