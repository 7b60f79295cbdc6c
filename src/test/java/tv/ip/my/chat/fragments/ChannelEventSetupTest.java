package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Looper;
import android.widget.DatePicker;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

import tv.ip.my.controller.ChatController;
import tv.ip.start.AppStart;
import tv.ip.standin.ApiStandIn;

/**
 * Channel event setup: the owner's event screen loads the channel's event from the API
 * (mas_server setting), the owner picks a date and a time in the pickers the screen opens and
 * saves; the server then holds the event with that time.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChannelEventSetupTest {

    private ApiStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ApiStandIn("1");
        // the owner's channel, with the event that the owner set before
        server.addUser("mychannel", "My channel", "");
        server.addChannel(JsonParser.parseString("{name:'mychannel',event:{title:'Old show',description:'Earlier',time:0}}").getAsJsonObject());
        String[] device = server.addDevice("mychannel");
        AppStart.newProcess();
        // the API server as the server settings store it (a server type other than production)
        AppStart.useApiServer(server.baseUrl());
        // the owner's registered device, and the owner's channel
        ChatController.instance.saveDeviceId(device[0]);
        ChatController.instance.dataStore.setSecret(device[1]);
        ChatController.instance.username = "mychannel";
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void pickedDateAndTimeAreSavedAsTheEventTime() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChannelEventSetupFragment screen = new ChannelEventSetupFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        assertTrue("event not loaded: " + server.requests(), AppStart.await(() -> "Old show".equals(screen.titleField.getText().toString()), Duration.ofSeconds(5)));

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
        assertTrue("event not saved: " + server.requests(), AppStart.await(
                () -> server.channel("mychannel").getAsJsonObject("event").get("time").getAsLong() == time, Duration.ofSeconds(5)));
        JsonObject event = server.channel("mychannel").getAsJsonObject("event");
        assertEquals("Old show", event.get("title").getAsString());
        assertEquals("Live from the studio", event.get("description").getAsString());
    }
}
