package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.ip.my.controller.ChatController;

/** J19: a VIEW link of an SNS join opens the link's channel with its password and re-launches MyInitActivity. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class DeepLinkTest {

    /** A new process, as AppStart does it: the process-wide singletons that MyApp creates only while unset are cleared, then MyApp starts. */
    static void startApp() throws Exception {
        tv.ip.my.controller.ChatController.instance = null;
        tv.ip.my.controller.ChatController.Session = null;
        tv.ip.my.database.UserDatabaseHelper.instance = null;
        tv.ip.my.database.ChatDatabase.instance = null;
        java.lang.reflect.Field picasso = com.squareup.picasso.Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void joinLinkSetsChannelAndPasswordThenRelaunches() throws Exception {
        startApp();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tvipbox://sns_join/?channel=livechan&pwd=secret&ts=5&sns=1"));
        MyUriActivity activity = Robolectric.buildActivity(MyUriActivity.class, view).create().get();

        assertEquals("secret", activity.getSharedPreferences("MyIPTVPrefsFile", 0).getString("last_password", null));
        assertEquals("livechan", ChatController.instance.lastChannel);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MyInitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
