package tv.ip.my.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import tv.ip.my.activities.MyUriActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;

/** An SNS "join" push of a subscribed topic, delivered to the FCM service, is stored as an invite and posted as a notification that opens MyUriActivity. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
public class PushNotificationTest {


    /** A signed-in start takes the push topics that the server holds for the device, and subscribes the realm's topic. */
    @Test
    public void startSubscribesTheDevicesTopics() throws Exception {
        try (tv.ip.start.AppStart start = new tv.ip.start.AppStart()) {
            start.signIn("me18");
            start.server.addTopic("me18", "channel.news");
            start.launch();
            ChatController controller = ChatController.instance;
            String realm = "realm." + controller.settings.appName;
            assertTrue(start.server.requests().toString(), start.await(() -> controller.settings.snsTopics.containsAll(java.util.List.of("channel.news", realm))));
            assertTrue(start.server.requests().contains("POST /sns/topic/subscribe -> 200"));
        }
    }

    /** Firebase gives a signed-in device a new token: the app subscribes it, and the subscription stays. */
    @Test
    public void newTokenStaysSubscribed() throws Exception {
        try (tv.ip.start.AppStart start = new tv.ip.start.AppStart()) {
            start.signIn("me19");
            start.launch();
            ChatController controller = ChatController.instance;
            String realm = "realm." + controller.settings.appName;
            assertTrue(start.server.requests().toString(), start.await(() -> controller.settings.snsTopics.contains(realm)));

            Robolectric.setupService(MyFcmListenerService.class).onNewToken("token-2");
            assertTrue(start.server.requests().toString(), start.await(() -> controller.settings.snsTopics.contains("token-2")));
            start.settle();
            assertTrue(start.server.requests().toString(), controller.settings.snsTopics.contains("token-2")
                    && !start.server.requests().contains("POST /sns/topic/unsubscribe -> 200"));
        }
    }

    @Test
    public void snsJoinPushIsStoredAndPosted() throws Exception {
        tv.ip.start.AppStart.newProcess();
        ChatController controller = ChatController.instance;
        controller.settings.userInfo = new UserConfig("nick", "dev1", "pw", "55", "11999990000", false, false);
        controller.settings.snsTopics.add("news");

        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setMessageId("msg-1")
                .addData("service", "sns")
                .addData("topic", "news")
                .addData("action", "join")
                .addData("source", "operator")
                .addData("target", "livechan")
                .addData("title", "Live now")
                .addData("text", "Join the channel")
                .addData("password", "secret")
                .build();

        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        service.onMessageReceived(message);

        CallRequest stored = ChatDatabase.instance.getInviteById("msg-1");
        assertNotNull(stored);
        assertEquals(6, stored.audioMode);
        assertEquals("livechan", stored.channel);

        Context app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification posted = nm.getNotification("livechan".hashCode());
        assertNotNull(posted);
        assertEquals("invite_channel_notification_channel_v2", posted.getChannelId());
        Intent target = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MyUriActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("livechan", target.getData().getQueryParameter("channel"));
        assertEquals("secret", target.getData().getQueryParameter("pwd"));
    }
}
