package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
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
import tv.ip.standin.ApiStandIn;

/**
 * A user in a channel taps options > complaint, picks an answer and sends; the report, which
 * names the channel, goes to the API server.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReportActivityTest {

    private ApiStandIn server;

    private void startAppSignedIn() throws Exception {
        server = new ApiStandIn("1");
        server.addUser("reporter", "Reporter", "pw-reporter");
        String[] device = server.addDevice("reporter");

        // A new process: MyApp creates these singletons only while they are unset.
        AppStart.newProcess();

        // The API server as the server settings dialog stores it, read as the app's start reads it.
        AppStart.useApiServer(server.baseUrl());
        // A signed-in device, stored as the sign-up stores it, loaded as the start loads it.
        UserConfig user = new UserConfig("reporter", device[0], device[1], "", "", false, true);
        ChatController.instance.settings.userInfo = user;
        user.setActive(true, true);
        ChatController.instance.updateStoredCredentials();
    }

    @After
    public void stop() {
        if (server != null) server.close();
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
    public void channelReportFromTheOptionsIsSentToTheServer() throws Exception {
        try (AppStart start = new AppStart()) {
            start.server.addChannel(JsonParser.parseString("{name:'jazzclub',topic:'Jazz Club'}").getAsJsonObject());
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321");
            main.openChannel("jazzclub", null);
            ChannelActivity channel = (ChannelActivity) start.afterAction();
            // the engine has entered the channel
            AppStart.engineEvent("srv_enter_channel", new JSONObject().put("c", "jazzclub").put("co", 0).put("vu", 2));
            start.settle();

            start.tapOption(channel, R.id.btn_complaint);
            Activity landed = start.afterAction();
            assertTrue(AppStart.describe(landed), landed instanceof ReportActivity);
            ReportActivity screen = (ReportActivity) landed;
            // the four answers read as plain words
            assertEquals("Spam or advertising", ((RadioButton) screen.findViewById(R.id.report_answer_1)).getText().toString());
            assertEquals("Offensive or inappropriate content", ((RadioButton) screen.findViewById(R.id.report_answer_2)).getText().toString());
            assertEquals("Harassment or hate speech", ((RadioButton) screen.findViewById(R.id.report_answer_3)).getText().toString());
            assertEquals("Other", ((RadioButton) screen.findViewById(R.id.report_answer_4)).getText().toString());
            // sent before an answer is picked: the screen asks why the channel is reported
            screen.findViewById(R.id.btn_send).performClick();
            start.settle();
            AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Why are you reporting this channel?", ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
            asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            start.settle();
            // the user picks one answer, then another, and sends
            screen.findViewById(R.id.report_answer_1).performClick();
            screen.findViewById(R.id.report_answer_2).performClick();
            screen.findViewById(R.id.btn_send).performClick();

            assertTrue(start.server.requests().toString(), start.await(() -> !start.server.reports().isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null
                    && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()
                            .equals(screen.getString(R.string.report_successfully_completed))));
            assertEquals(1, start.server.reports().size());
            JsonObject report = start.server.reports().get(0);
            assertEquals(ChatController.instance.getNick(), report.get("reporter").getAsString());
            assertEquals("Why are you reporting this channel?", report.get("question").getAsString());
            assertEquals("Offensive or inappropriate content (context: channel, channel: jazzclub)", report.get("answer").getAsString());
        }
    }

    @Test
    public void noAnswerChosenAsksTheQuestionAgain() throws Exception {
        startAppSignedIn();
        ReportActivity screen = openReport();
        screen.findViewById(R.id.btn_send).performClick();
        settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(asked != null && asked.isShowing());
        assertEquals(screen.getString(R.string.report_question_user),
                ((TextView) asked.findViewById(android.R.id.message)).getText().toString());
        assertEquals(server.requests().toString(), 0, server.reports().size());
    }
}
