package tv.ip.my.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.gcm.MyFcmListenerService;
import tv.ip.start.AppStart;

/**
 * A signed-up user gets an SNS "read" push; tapping its notification (MyUriActivity, then the
 * app's start) opens the invite inbox, which lists the invite with its title and text.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class NotificationInboxTest {

    @Test
    public void readPushOpensTheInboxListingTheInvite() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11912345678");
            ChatController.instance.settings.snsTopics.add("news");

            Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(
                    new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("msg-7")
                            .addData("service", "sns").addData("topic", "news").addData("action", "read")
                            .addData("source", "operator").addData("title", "Weekly news").addData("text", "Read the digest")
                            .build());

            NotificationManager nm = (NotificationManager) start.app.getSystemService(Context.NOTIFICATION_SERVICE);
            List<Notification> posted = shadowOf(nm).getAllNotifications();
            Activity landed = start.follow(shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent());

            assertTrue(AppStart.describe(landed), landed instanceof MyNotificationListActivity);
            MyNotificationListActivity inbox = (MyNotificationListActivity) landed;
            assertTrue(start.await(() -> inbox.conversationFragment.adapter != null && inbox.conversationFragment.adapter.getCount() == 1));
            View row = inbox.conversationFragment.adapter.getView(0, null, null);
            List<String> texts = new java.util.ArrayList<>();
            collect(row, texts);
            assertTrue(texts.toString(), texts.contains("Weekly news") && texts.contains("Read the digest"));
        }
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }
}
