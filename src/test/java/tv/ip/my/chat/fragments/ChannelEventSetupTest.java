package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;

/**
 * J33 channel event setup: the owner's event screen loads the channel's event from the API
 * (mas_server setting), the owner picks a date and a time in the pickers the screen opens and
 * saves; the event is PUT with that time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelEventSetupTest {

    private HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/device/dev-9/channel/mychannel/event", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = ("GET".equals(exchange.getRequestMethod())
                    ? "{\"title\":\"Old show\",\"description\":\"Earlier\",\"time\":0}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        tv.ip.start.AppStart.newProcess();
        // the API server as the server settings store it (a server type other than production)
        ChatDatabase.instance.setStringSetting("mas_server", "http://127.0.0.1:" + server.getAddress().getPort());
        ChatDatabase.instance.setLongSetting("server_type_key", 1L);
        ChatController.instance.settings.initSettings();
        // a registered device, and the owner's channel
        ChatController.instance.saveDeviceId("dev-9");
        ChatController.instance.dataStore.setSecret("device-secret");
        ChatController.instance.username = "mychannel";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    @Test
    public void pickedDateAndTimeAreSavedAsTheEventTime() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelEventSetupFragment screen = new ChannelEventSetupFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        assertTrue("event not loaded: " + requests, await(() -> "Old show".equals(screen.titleField.getText().toString())));
        assertEquals("GET ", requests.get(0));

        screen.descriptionField.setText("Live from the studio");
        screen.dateTimeView.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = datePicker.getDatePicker();
        picker.updateDate(2027, Calendar.MARCH, 14);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(20, 30);
        timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Calendar expected = Calendar.getInstance();
        expected.set(2027, Calendar.MARCH, 14, 20, 30, 0);
        long time = expected.getTimeInMillis() / 1000 * 1000;
        assertEquals(time, screen.eventTime);
        assertTrue(screen.enabledSwitch.isChecked());

        screen.confirmButton.performClick();
        assertTrue("event not saved: " + requests, await(() -> requests.size() == 2));
        String put = requests.get(1);
        assertTrue(put, put.startsWith("PUT "));
        JSONObject event = new JSONObject(put.substring(4));
        assertEquals("Old show", event.getString("title"));
        assertEquals("Live from the studio", event.getString("description"));
        assertEquals(time, event.getLong("time"));
    }
}
