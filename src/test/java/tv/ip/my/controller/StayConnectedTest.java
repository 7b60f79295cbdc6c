package tv.ip.my.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.services.CredentialsUpdateService;
import tv.ip.start.AppStart;

/**
 * Once signed up, the main screen starts MyMainService in the foreground and binds it, and sets
 * the 8-hour alarm; when the alarm fires, CredentialsUpdateService re-sends the device's presence to
 * the server. After a boot, the receiver polls the device's mailbox and reopens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StayConnectedTest {

    @Test
    public void serviceRunsInForegroundAndPresenceIsResent() throws Exception {
        try (AppStart start = new AppStart()) {
            assertTrue(start.signUp((MyRegistrationActivity) start.launch(), "55", "11987654321") instanceof MyMainActivity);
            Application app = start.app;
            ChatController controller = ChatController.instance;

            // the service that the main screen started and bound, as the system runs it
            Intent serviceIntent = shadowOf(app).getNextStartedService();
            assertEquals(MyMainService.class.getName(), serviceIntent.getComponent().getClassName());
            assertTrue(shadowOf(app).getBoundServiceConnections().contains(controller.serviceConnection));
            MyMainService service = Robolectric.buildService(MyMainService.class, serviceIntent).create().startCommand(0, 1).get();
            assertEquals(3, shadowOf(service).getLastForegroundNotificationId());

            // the alarm fires: the service that it starts sends the presence (the device request)
            String presence = "GET /device/" + controller.getDeviceId() + " -> 200";
            long before = count(start, presence);
            ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
            assertEquals(CredentialsUpdateService.REFRESH_INTERVAL_MS, alarm.getIntervalMs());
            alarm.operation.send();
            Intent update = shadowOf(app).getNextStartedService();
            Robolectric.buildService(CredentialsUpdateService.class, update).create().startCommand(0, 2);
            assertTrue(start.server.requests().toString(), start.await(() -> count(start, presence) > before));

            // a boot: the mailbox is polled and the main screen opens (start on boot is on by default)
            String poll = "GET /device/" + controller.getDeviceId() + "/message -> 200";
            long polls = count(start, poll);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            assertTrue(start.server.requests().toString(), start.await(() -> count(start, poll) > polls));
            assertEquals(MyMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static long count(AppStart start, String request) {
        return start.server.requests().stream().filter(request::equals).count();
    }
}
