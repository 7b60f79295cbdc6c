package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * While the controller connects, a screen that
 * resumes shows the sponsored-data status that SponsorInfoFragment works out from the controller's state: sponsored by the operator but on an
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
        controller.zeroRatingPending = true;
        controller.sponsored = true;        // sponsored
        controller.trustedNetwork = false;  // interface not trustable
        controller.onWifi = false;          // not on Wi-Fi
        controller.operatorName = "vivo";   // operator

        ChatSettingsActivity screen = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SponsorInfoFragment shown = (SponsorInfoFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown != null && shown.isAdded());
        assertTrue(shown.messageView.getText().toString(), shown.messageView.getText().toString().contains(" VIVO "));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertSame(shown, screen.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    /**
     * From the start: the phone is on mobile data (the app may not read its SIM, so it asks for the
     * operator 0/0) and that operator sponsors the app's data; after sign-up the zero-rating comes
     * from the server, and the main screen, when it resumes, says the data is sponsored, for 12 s.
     */
    @Test
    public void sponsoringOperatorIsShownWhenTheMainScreenResumes() throws Exception {
        try (tv.ip.start.AppStart start = new tv.ip.start.AppStart()) {
            com.google.gson.JsonObject vivo = new com.google.gson.JsonObject();
            vivo.addProperty("provider", "vivo");
            vivo.addProperty("other", true);
            start.server.addZeroRating(0, 0, vivo);

            android.app.Activity main = start.signUp((tv.ip.my.activities.MyRegistrationActivity) start.launch(), "55", "11987650040");
            assertTrue(start.server.requests().toString(), start.await(() -> ChatController.instance.zeroRatingPending));
            android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
            instrumentation.callActivityOnPause(main);
            instrumentation.callActivityOnResume(main);
            start.settle();
            SponsorInfoFragment shown = (SponsorInfoFragment) ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertEquals(main.getString(tv.ip.box.R.string.sponsor_active_message), shown.messageView.getText().toString());
            assertEquals("vivo", shown.operator);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
            assertFalse(shown.isAdded() || ChatController.instance.zeroRatingPending);
        }
    }
}
