package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.ChatSettingsActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;

/**
 * J40: while the controller connects, a screen that resumes shows the sponsored-data status that
 * SponsorInfoFragment works out from the controller's state: sponsored by the operator but on an
 * interface that can't be trusted gives the alert, naming the operator, and it is not hidden after
 * the 12 s that the other states stay.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class SponsorInfoFragmentTest {

    @Test
    public void sponsoredButUntrustedInterfaceShowsTheOperatorAlertUntilClosed() throws Exception {
        // A new process: MyApp creates these singletons only while they are unset.
        tv.ip.start.AppStart.newProcess();
        UserConfig user = new UserConfig("sponsored-user", "dev-40", "secret-40", "", "", false, true);
        ChatController.instance.settings.userInfo = user;
        user.setActive(true, true);
        ChatController.instance.updateStoredCredentials();

        ChatController controller = ChatController.instance;
        controller.connecting = true;
        controller.debug = true;            // sponsored
        controller.offlineEnabled = false;  // interface not trustable
        controller.isGuest = false;         // not on Wi-Fi
        controller.identity = "vivo";       // operator

        ChatSettingsActivity screen = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SponsorInfoFragment shown = (SponsorInfoFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown != null && shown.isAdded());
        assertTrue(shown.messageView.getText().toString(), shown.messageView.getText().toString().contains(" VIVO "));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertSame(shown, screen.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
