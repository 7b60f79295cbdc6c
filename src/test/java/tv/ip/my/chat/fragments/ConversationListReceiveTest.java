package tv.ip.my.chat.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;
import tv.ip.standin.ApiStandIn;

/**
 * The messages the server holds for the device are fetched by the controller's message polling
 * (started when the app starts, as MyApp does), stored by ChatDatabase, and the Conversations tab
 * (ConversationListFragment2) lists the conversation with its last text and its unread count; the
 * search filters the conversations by name or nick.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConversationListReceiveTest {

    private ApiStandIn server;

    @After
    public void stop() {
        if (server != null) server.close();
    }

    @Test
    public void receivedMessagesShowInConversationListWithUnreadCount() throws Exception {
        server = new ApiStandIn("1");
        String[] device = AppStart.deviceOf(server, "me");
        // alice writes twice to me from her phone; the server holds the messages for my device
        server.addUser("alice", "", "pw-alice");
        server.sendAs("alice", JsonParser.parseString("{type:'text',text:'hello',target:'me'}").getAsJsonObject());
        server.sendAs("alice", JsonParser.parseString("{type:'text',text:'are you there?',target:'me'}").getAsJsonObject());

        ConversationListFragment2 list = conversationsTab(device);

        assertEquals(1, list.adapter.getCount());
        View row = list.adapter.getView(0, null, list.listView);
        TextView badge = row.findViewById(R.id.txt_badge);
        assertEquals("2", badge.getText().toString());
        assertTrue(texts(row).contains("are you there?"));
        assertTrue(texts(row).contains("alice"));
    }

    @Test
    public void searchNarrowedThenWidenedListsTheOtherConversationAgain() throws Exception {
        server = new ApiStandIn("1");
        String[] device = AppStart.deviceOf(server, "me");
        for (String nick : new String[]{"alice", "albert"}) {
            server.addUser(nick, "", "pw-" + nick);
            server.sendAs(nick, JsonParser.parseString("{type:'text',text:'hi',target:'me'}").getAsJsonObject());
        }
        ConversationListFragment2 list = conversationsTab(device);
        assertEquals(2, list.adapter.getCount());

        // the main screen's search field hands its text to the tab as it is typed
        list.showText("alice", false);
        assertTrue(AppStart.await(() -> list.adapter.getCount() == 1, Duration.ofSeconds(5)));
        list.showText("al", false);
        assertTrue(AppStart.await(() -> list.adapter.getCount() == 2, Duration.ofSeconds(5)));
    }

    /** The app's start with the signed-in device on the stand-in, its messages fetched, then the Conversations tab. */
    private ConversationListFragment2 conversationsTab(String[] device) throws Exception {
        // The app's start (MyApp.onCreate) with the signed-in device and the API server setting on the stand-in.
        Application app = AppStart.signedInProcess("me", device, server);
        AppStart.startHub(app);

        // the messages are fetched, stored, and confirmed to the server
        assertTrue("requests: " + server.requests(), AppStart.await(() -> server.mailboxOf("me").isEmpty(), Duration.ofSeconds(5)));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationListFragment2 list = new ConversationListFragment2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return list;
    }

    private static List<String> texts(View view) {
        List<String> out = new java.util.ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
