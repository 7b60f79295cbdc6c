package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import androidx.fragment.app.Fragment;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.TutorialFragment;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.model.Tutorial;

/** A tutorial from the server's JSON, keyed by screen class: opening that screen (BaseActivity.onCreate) starts TutorialActivity, which shows one page per entry, once. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class TutorialTest {


    @Test
    public void screenWithATutorialOpensItWithOnePagePerEntry() throws Exception {
        tv.ip.start.AppStart.newProcess();
        ChatController controller = ChatController.instance;
        UserConfig user = new UserConfig("nick", "dev1", "pw", "55", "11999990000", false, false);
        user.active = true;
        controller.settings.userInfo = user;
        String screen = AboutActivity.class.getName();
        Tutorial tutorial = new Tutorial("{\"app_version\":3,\"activity_class_name\":\"" + screen + "\","
                + "\"pages\":[{\"text\":{\"default\":\"Welcome aboard\"},\"drawable\":\"ic_page_indicator\"},"
                + "{\"text\":\"Second page\",\"drawable\":\"ic_page_indicator\"},{\"text\":\"Third\"}]}");
        controller.tutorialStore.tutorials.put(screen, tutorial);

        // The screen's BaseActivity.onCreate starts the tutorial of its class, once.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).create().get();
        Intent opened = shadowOf(about).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(screen, opened.getStringExtra("class_name"));

        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, opened).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(3, activity.pager.getAdapter().getItemCount());
        assertEquals(3, activity.pageIndicatorContainer.getChildCount());
        TutorialFragment first = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TutorialFragment) first = (TutorialFragment) f;
        }
        TextView text = first.getView().findViewById(R.id.text);
        assertEquals("Welcome aboard", text.getText().toString());

        // Shown once: the same screen opened again starts no tutorial.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).create().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
