package tv.ip.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.controller.ChatController;

/** The start (MyApp, then MyInitActivity from the launcher) and the sign-up, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {

    @Test
    public void freshInstallLandsOnSignUp() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity landed = start.launch();
            assertTrue(AppStart.describe(landed), landed instanceof MyRegistrationActivity);
        }
    }

    /** The first start shows the terms of use (the server's revision); the revision agreed there stays with the account that signs up. */
    @Test
    public void freshInstallAsksForTheTermsAndKeepsTheAgreedRevision() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650077");
            assertTrue(start.trail.toString(), start.trail.stream().anyMatch(a -> a instanceof tv.ip.my.activities.MyAcceptTerms));
            assertTrue(start.server.requests().toString(), start.server.requests().contains("GET /terms -> 200"));
            assertEquals("1", tv.ip.my.database.ChatDatabase.instance.getStringSetting("accepted_terms_version"));
        }
    }

    @Test
    public void signUpThroughItsScreenLandsOnMainWithTheServersDevice() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity landed = start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            assertTrue(AppStart.describe(landed), landed instanceof MyMainActivity);
            assertTrue(ChatController.instance.canStartStreaming());
        }
    }

    @Test
    public void signedUpUserLandsOnMainScreen() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "21998765432");
            Activity landed = start.launch();
            assertTrue(AppStart.describe(landed), landed instanceof MyMainActivity);
        }
    }

    @Test
    public void tooShortPhoneNumberIsRefusedBeforeAnyRequest() throws Exception {
        try (AppStart start = new AppStart()) {
            MyRegistrationActivity screen = (MyRegistrationActivity) start.launch();
            start.pickCountry(screen, 55);
            screen.phoneInput.setText("12");
            screen.phoneRegisterButton.performClick();
            start.settle();
            assertTrue(AppStart.texts(screen).toString(), AppStart.texts(screen).contains(screen.getString(R.string.dialog_invalid_phone)));
            assertEquals(0, start.server.requests().stream().filter(r -> r.startsWith("POST /registration")).count());
        }
    }

    /** A TV log-in whose server port is no number (a typo: "sip.example.com:50a0") is refused before any request. */
    @Test
    public void tvLogInWithANonNumericPortIsRefusedBeforeAnyRequest() throws Exception {
        try (AppStart start = new AppStart()) {
            MyRegistrationActivity screen = (MyRegistrationActivity) start.launch();
            screen.tvUserInput.setText("alice");
            screen.tvPasswordInput.setText("alice123");
            screen.tvServerInput.setText("sip.example.com:50a0");
            screen.loginTvButton.performClick();
            start.settle();
            assertTrue(AppStart.texts(screen).toString(), AppStart.texts(screen).contains(screen.getString(R.string.dialog_server_short)));
            assertTrue(screen.loginTvButton.isEnabled());
            assertEquals(0, start.server.requests().stream().filter(r -> r.startsWith("POST /registration")).count());
        }
    }
}
