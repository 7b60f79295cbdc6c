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

/** A VIEW link of an SNS join opens the link's channel with its password and re-launches MyInitActivity. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class DeepLinkTest {


    @Test
    public void joinLinkSetsChannelAndPasswordThenRelaunches() throws Exception {
        tv.ip.start.AppStart.newProcess();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("tvipbox://sns_join/?channel=livechan&pwd=secret&ts=5&sns=1"));
        MyUriActivity activity = Robolectric.buildActivity(MyUriActivity.class, view).create().get();

        assertEquals("secret", activity.getSharedPreferences("MyIPTVPrefsFile", 0).getString("last_password", null));
        assertEquals("livechan", ChatController.instance.username);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MyInitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
