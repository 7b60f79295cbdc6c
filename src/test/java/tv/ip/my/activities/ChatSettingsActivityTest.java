package tv.ip.my.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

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
import tv.ip.my.controller.ConnectionType;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;

/**
 * On the chat settings screen the user ticks "videos" for chats over mobile data; the choice is
 * stored where the settings read it back when the app starts again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ChatSettingsActivityTest {

    @Test
    public void tickedMediaTypeIsStoredAndReadBackAtTheNextStart() throws Exception {
        // A new process: MyApp creates these singletons only while they are unset.
        Application app = tv.ip.start.AppStart.newProcess();
        // A signed-in device, stored as the sign-up stores it.
        UserConfig user = new UserConfig("settings-user", "dev-30", "secret-30", "", "", false, true);
        ChatController.instance.settings.userInfo = user;
        user.setActive(true, true);
        ChatController.instance.updateStoredCredentials();

        ChatSettingsActivity screen = Robolectric.buildActivity(ChatSettingsActivity.class).setup().get();
        // Defaults of a fresh install for chats over mobile data: audio only.
        assertArrayEquals(new boolean[]{false, true, false, false}, ChatController.instance.settings.getMediaFlags(ConnectionType.CHAT_MOBILE));

        screen.findViewById(R.id.btn_chat_mobile).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        items.performItemClick(items.getChildAt(2), 2, items.getItemIdAtPosition(2)); // videos
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String shown = ((TextView) screen.findViewById(R.id.txt_chat_mobile)).getText().toString();
        assertEquals(screen.getString(R.string.audio) + " " + screen.getString(R.string.videos) + " ", shown);
        // The settings of the next start (the controller builds its SettingsStore from the database).
        SettingsStore nextStart = new SettingsStore(app);
        assertArrayEquals(new boolean[]{false, true, true, false}, nextStart.getMediaFlags(ConnectionType.CHAT_MOBILE));
        assertArrayEquals(new boolean[]{false, true, false, false}, nextStart.getMediaFlags(ConnectionType.CHAT_WIFI));
    }
}
