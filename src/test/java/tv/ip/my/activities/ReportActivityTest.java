package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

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
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;

/** J32: a signed-in user reports a user on ReportActivity; the report goes to the API server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ReportActivityTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startAppSignedIn() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();

        // A new process: MyApp creates these singletons only while they are unset.
        tv.ip.start.AppStart.newProcess();

        // The API server as the server settings dialog stores it, read as the app's start reads it.
        ChatDatabase.instance.setStringSetting("mas_server", "http://127.0.0.1:" + server.getAddress().getPort());
        ChatDatabase.instance.setLongSetting("server_type_key", 1L);
        ChatController.instance.settings.initSettings();
        // A signed-in device, stored as the sign-up stores it, loaded as the start loads it.
        UserConfig user = new UserConfig("reporter", "dev-32", "secret-32", "", "", false, true);
        ChatController.instance.settings.userInfo = user;
        user.setActive(true, true);
        ChatController.instance.updateStoredCredentials();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private ReportActivity openReport() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        intent.putExtra(ReportActivity.EXTRA_REPORT_TYPE, ReportActivity.REPORT_TYPE_USER);
        intent.putExtra(ReportActivity.EXTRA_REPORT_INFO, " @spammer");
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    private void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenAnswerIsSentToTheServer() throws Exception {
        ReportActivity screen = openReport();
        assertTrue(!screen.isFinishing());
        screen.findViewById(R.id.report_answer_2).performClick();
        screen.findViewById(R.id.btn_send).performClick();

        settleUntil(() -> !requests.isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null
                && ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()
                        .equals(screen.getString(R.string.report_successfully_completed)));

        assertEquals(requests.toString(), 1, requests.size());
        String request = requests.get(0);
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
        assertEquals(requests.toString(), 0, requests.size());
    }
}
