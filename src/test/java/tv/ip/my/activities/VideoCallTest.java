package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;

/**
 * J14: on the main screen the user taps "video call", allows camera and microphone, picks a
 * followed user; the user is invited to the caller's call channel (through the server's message
 * API, served here) and the call screen opens on that channel.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class VideoCallTest {

    @Test
    public void pickedUserIsInvitedAndTheCallScreenJoinsTheCallChannel() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpServer api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        api.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
            requests.add(request + " " + body);
            byte[] bytes = (request.equals("GET /channel/categories") ? "[]" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        api.start();
        try (AppStart start = new AppStart()) {
            // the API server of this deployment, and a signed-in device that follows bob14
            ChatDatabase.instance.setStringSetting("mas_server", "http://127.0.0.1:" + api.getAddress().getPort());
            ChatController.instance.settings.initSettings();
            UserConfig user = new UserConfig("me14", "dev-14", "secret-14", "", "", false, true);
            ChatController.instance.settings.userInfo = user;
            user.setActive(true, true);
            ChatDatabase.instance.setFollowing("bob14", true);
            // the user allows camera and microphone when asked
            shadowOf(start.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);

            MyMainActivity main = (MyMainActivity) start.launch();
            main.videoConferenceButton.performClick();
            MyUserListActivity picker = (MyUserListActivity) start.afterAction();
            picker.listView.performItemClick(null, 0, 0);
            picker.findViewById(R.id.btn_ok).performClick();
            shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

            Activity call = start.afterAction();
            assertTrue(AppStart.describe(call), call instanceof CallActivity);
            assertEquals("me14-c", call.getIntent().getStringExtra("EXTRA_CHANNEL"));
            assertEquals("me14-c", ChatController.instance.username);
            assertTrue(requests.toString(), start.await(() -> requests.stream().anyMatch(r -> r.startsWith("POST /device/dev-14/message "))));
            String invite = requests.stream().filter(r -> r.startsWith("POST /device/dev-14/message ")).findFirst().get();
            JSONObject sent = new JSONObject(invite.substring(invite.indexOf('{')));
            assertEquals("call", sent.getString("type"));
            assertEquals("me14-c", sent.getString("channel"));
            assertEquals("bob14", sent.getJSONArray("targets").getString(0));
            assertFalse(sent.has("audio_only"));
        } finally {
            api.stop(0);
        }
    }
}
