package tv.ip.my.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.activities.MyRegistrationActivity;
import tv.ip.my.activities.WebChatSettingsActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.start.AppStart;

/**
 * Pairing from the web chat settings: the user turns the web chat on, opens the web chat's
 * page and logs in there; the web-chat server's HELLO command comes through the device's mailbox,
 * the app stores the pairing (websocket key, code, web server) and answers HELLO to the web-chat
 * server with the device's conversations; the settings screen then offers to log out, which tells
 * the web-chat server and ends the pairing.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class WebChatCommandTest {

    @Test
    public void webChatPairsFromItsSettingsAndLogsOut() throws Exception {
        try (AppStart start = new AppStart()) {
            start.signUp((MyRegistrationActivity) start.launch(), "55", "11987650029");
            String me = ChatController.instance.getNick();
            // a chat with alice, so that the device has a conversation
            start.server.addUser("alice", "Alice", "alice-pw");
            JsonObject hi = new JsonObject();
            JsonArray to = new JsonArray();
            to.add(me);
            hi.add("targets", to);
            hi.addProperty("text", "hi");
            start.server.sendAs("alice", hi);

            // nothing opens the settings screen: started as Android would
            WebChatSettingsActivity settings = (WebChatSettingsActivity) start.follow(new Intent(start.app, WebChatSettingsActivity.class));
            assertEquals(View.GONE, settings.logoutButton.getVisibility());
            settings.enabledSwitch.performClick();
            assertTrue(ChatController.instance.settings.webChatEnabled);

            // the web chat's page: the user logs in there; then comes back to the app from the launcher
            String page = start.webChatServer.pair(me);
            start.launch();
            assertTrue("the web chat got no answer", start.await(() -> !start.webChatServer.received(page).isEmpty()));
            JsonObject answer = start.webChatServer.received(page).get(0);
            assertEquals("1", answer.get("action").getAsString());
            JsonArray conversations = answer.getAsJsonArray("data");
            assertEquals(1, conversations.size());
            assertEquals("alice", conversations.get(0).getAsJsonObject().get("target").getAsString());
            assertEquals(page, ChatDatabase.instance.getStringSetting("webchat_saved_websocket_key"));

            assertTrue(start.await(() -> settings.logoutButton.getVisibility() == View.VISIBLE));
            settings.logoutButton.performClick();
            assertTrue(start.await(() -> !start.webChatServer.paired(page)));
            assertEquals(null, ChatDatabase.instance.getStringSetting("webchat_saved_webserver_key"));
        }
    }
}
