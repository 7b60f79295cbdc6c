package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.start.AppStart;
import tv.ip.start.FrontServer;

/** J32: a signed-in user reports a user on ReportActivity; the report goes to the API server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReportActivityTest {

    private FrontServer server;

    @Before
    public void startAppSignedIn() throws Exception {
        server = new FrontServer();
        server.serve("/", request -> "{}");

        // A new process: MyApp creates these singletons only while they are unset.
        AppStart.newProcess();

        // The API server as the server settings dialog stores it, read as the app's start reads it.
        server.useAsApiServer();
        // A signed-in device, stored as the sign-up stores it, loaded as the start loads it.
        UserConfig user = new UserConfig("reporter", "dev-32", "secret-32", "", "", false, true);
        ChatController.instance.settings.userInfo = user;
        user.setActive(true, true);
        ChatController.instance.updateStoredCredentials();
    }

    @After
    public void stop() {
        server.close();
    }

    private ReportActivity openReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        intent.putExtra(ReportActivity.EXTRA_REPORT_TYPE, ReportActivity.REPORT_TYPE_USER);
        intent.putExtra(ReportActivity.EXTRA_REPORT_INFO, " @spammer");
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    private void settleUntil(java.util.function.BooleanSupplier done) {
        AppStart.await(done, Duration.ofSeconds(5));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenAnswerIsSentToTheServer() throws Exception {
        ReportActivity screen = openReport();
        assertTrue(!screen.isFinishing());
        screen.findViewById(R.id.report_answer_2).performClick();
        screen.findViewById(R.id.btn_send).performClick();

        settleUntil(() -> !server.asked.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()
                        .equals(screen.getString(R.string.report_successfully_completed)));

        assertEquals(server.asked.toString(), 1, server.asked.size());
        String request = server.asked.get(0);
        assertTrue(request, request.startsWith("POST /device/dev-32/report "));
        JSONObject body = new JSONObject(request.substring(request.indexOf(' ', 5) + 1));
        assertEquals(screen.getString(R.string.report_question_user), body.getString("question"));
        assertEquals(screen.getString(R.string.report_answer_2) + " @spammer", body.getString("answer"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.report_successfully_completed),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void noAnswerChosenAsksTheQuestionAgain() throws Exception {
        ReportActivity screen = openReport();
        screen.findViewById(R.id.btn_send).performClick();
        settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked != null && asked.isShowing());
        assertEquals(screen.getString(R.string.report_question_user),
                ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        assertEquals(server.asked.toString(), 0, server.asked.size());
    }
}
