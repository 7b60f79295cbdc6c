package tv.ip.start;

import android.app.Activity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.MyRegistrationActivity;

/**
 * The start command of the README (not a test: its name keeps it out of the normal test run):
 *
 *     mvn -B -ntp test -Dtest=StartApp
 *
 * starts the app in Robolectric as a fresh install, from the launcher, and prints where it landed
 * and the texts of that screen (the sign-up screen); then signs up there against the stand-in API
 * server, starts the app again from the launcher and prints where it lands (the main screen). The
 * stand-in holds what the data file AppStart.DATA_FILE gives it: channels, rooms and other users.
 * -Dtest=StartApp#a_freshInstall runs only the first part.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartApp {

    @Test
    public void a_freshInstall() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.load(AppStart.DATA_FILE);
            System.out.println("== Start on a fresh install (API stand-in at " + start.server.baseUrl() + ", quiz and poll stand-in at "
                    + start.quizServer.baseUrl() + ", web-chat stand-in at " + start.webChatServer.webserver() + ")");
            System.out.println(AppStart.describe(start.launch()));
        }
    }

    @Test
    public void b_afterSignUp() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.load(AppStart.DATA_FILE);
            Activity screen = start.launch();
            System.out.println("== Start on a fresh install (API stand-in at " + start.server.baseUrl() + ")");
            System.out.println(AppStart.describe(screen));
            if (!(screen instanceof MyRegistrationActivity)) return;
            System.out.println("== Sign-up on that screen with +55 11987654321 and the code the server sent to that phone");
            System.out.println(AppStart.describe(start.signUp((MyRegistrationActivity) screen, "55", "11987654321")));
            System.out.println("== Start again from the launcher");
            System.out.println(AppStart.describe(start.launch()));
            for (android.content.Intent intent : start.outside) System.out.println("(the app also asked the system for: " + intent.getAction() + ")");
            System.out.println("== Requests the API stand-in served");
            for (String request : start.server.requests()) System.out.println("  " + request);
        }
    }
}
