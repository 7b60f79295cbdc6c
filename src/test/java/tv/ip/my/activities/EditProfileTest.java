package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;

/** A signed-up user opens "edit profile" in the main screen's drawer, changes name and e-mail and saves. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class EditProfileTest {

    @Test
    public void savedNameAndEmailGoToTheServerAndTheStoredUser() throws Exception {
        try (AppStart start = new AppStart()) {
            // editing is off unless the deployment's settings turn it on (read when the app starts)
            ChatDatabase.instance.setBooleanSetting("GLOBAL_DB_DISABLE_EDIT_PROFILE_KEY", false);
            ChatController.instance.settings.initSettings();
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11912345678");
            main.profileMenu.editProfileButton.performClick();
            Activity landed = start.afterAction();
            assertTrue(AppStart.describe(landed), landed instanceof ProfileActivity);
            ProfileActivity screen = (ProfileActivity) landed;

            screen.nameEdit.setText("Maria Silva");
            screen.emailEdit.setText("maria@example.org");
            screen.saveButton.performClick();

            String device = ChatController.instance.settings.userInfo.deviceId;
            assertTrue(start.server.requests() + " " + AppStart.texts(screen), start.await(screen::isFinishing));
            assertTrue(start.server.requests().toString(), start.server.requests().contains("POST /device/" + device + "/set -> 200"));
            assertEquals("Maria Silva", ChatController.instance.settings.userInfo.userName);
            assertEquals("maria@example.org", ChatController.instance.settings.userInfo.userEmail);
        }
    }
}
