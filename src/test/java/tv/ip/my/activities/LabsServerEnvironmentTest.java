package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;
import tv.ip.standin.ApiStandIn;

/**
 * Server environment: on the main screen the user opens "change environment", picks the
 * manual entry, types the hosts and applies; from the next start the app talks to the API server
 * typed there.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class LabsServerEnvironmentTest {

    @Test
    public void manualEnvironmentIsAppliedAndTheApiGoesToTheTypedServer() throws Exception {
        // the lab's API server: another stand-in, where this device is unknown
        try (AppStart start = new AppStart(); ApiStandIn other = new ApiStandIn("1")) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11955554444");
            shadowOf(main).clickMenuItem(R.id.menu_change_environment);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            List<View> fields = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), fields);
            Spinner environment = (Spinner) fields.remove(0);
            environment.setSelection(1);
            start.settle();
            String api = other.baseUrl();
            String[] typed = {" lab.host.test ", "15010", api, "http://127.0.0.1:9/quiz", "http://127.0.0.1:9/static", "css2", "ppcs2"};
            for (int i = 0; i < typed.length; i++) {
                assertTrue("field " + i + " locked", fields.get(i).isEnabled());
                ((EditText) fields.get(i)).setText(typed[i]);
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            start.settle();

            ChatController controller = ChatController.instance;
            assertEquals("lab.host.test", controller.settings.serverHost);
            assertEquals(15010, controller.settings.serverPort);
            assertEquals("http://127.0.0.1:9/quiz", controller.settings.apiBaseUrlSecure);
            assertEquals("css2", controller.settings.cssNick);
            assertEquals(api, ChatDatabase.instance.getStringSetting("mas_server"));
            assertEquals(Long.valueOf(2), ChatDatabase.instance.getLongSetting("server_type_key"));

            // the next start reads what the dialog stored (SettingsStore.initSettings, as at any start)
            controller.settings.initSettings();
            assertEquals("css2", controller.settings.cssNick);
            int before = start.server.requests().size();
            start.launch();
            assertTrue("nothing reached the typed server", start.await(() -> other.requests().contains("GET /device/" + controller.dataStore.deviceId + " -> 404")));
            assertEquals(start.server.requests().toString(), before, start.server.requests().size());
        }
    }

    /** The manual environment with the port left empty: applying takes the default port, as a port of 0 does. */
    @Test
    public void manualEnvironmentWithAnEmptyPortTakesTheDefaultPort() throws Exception {
        try (AppStart start = new AppStart()) {
            MyMainActivity main = (MyMainActivity) start.signUp((MyRegistrationActivity) start.launch(), "55", "11955553333");
            shadowOf(main).clickMenuItem(R.id.menu_change_environment);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            List<View> fields = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), fields);
            ((Spinner) fields.remove(0)).setSelection(1);
            start.settle();
            ((EditText) fields.get(0)).setText("lab.host.test");
            ((EditText) fields.get(1)).setText("");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            start.settle();

            assertEquals("lab.host.test", ChatController.instance.settings.serverHost);
            assertEquals(tv.ip.my.controller.SettingsStore.DEFAULT_SERVER_PORT, ChatController.instance.settings.serverPort);
        }
    }

    /** The spinner, then the text fields of the dialog, in the order they show. */
    private static void collect(View view, List<View> out) {
        if (view instanceof Spinner || view instanceof EditText) out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
