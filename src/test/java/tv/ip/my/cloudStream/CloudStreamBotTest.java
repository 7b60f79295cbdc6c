package tv.ip.my.cloudStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;
import tv.ip.myheart.MyHeartJni;

/**
 * Cloud-stream bot: the owner asks the playlist bot to play; CloudController builds the
 * command, sends it as a private message to the bot nick (through the engine) and keeps it
 * pending; the bot's reply to that request is parsed and moves the bot state to PLAYING.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CloudStreamBotTest {

    /**
     * The data file's premium user logs in with nick and password and taps "playlist" in the own
     * channel: the bot playlist screen opens and its request for the bot's state goes to the bot.
     */
    @Test
    public void ownerOpensTheBotPlaylistFromTheChannel() throws Exception {
        try (tv.ip.start.AppStart start = new tv.ip.start.AppStart()) {
            start.server.load(tv.ip.start.AppStart.DATA_FILE);
            android.app.Activity landed = start.logIn((tv.ip.my.activities.MyRegistrationActivity) start.launch(), "alice", "alice123");
            assertTrue(tv.ip.start.AppStart.describe(landed) + start.server.requests(), landed instanceof tv.ip.my.activities.MyMainActivity);
            tv.ip.my.activities.MyMainActivity main = (tv.ip.my.activities.MyMainActivity) landed;
            String own = ChatController.instance.getNick();
            main.openChannel(own, null);
            android.app.Activity channel = start.afterAction();
            assertTrue(tv.ip.start.AppStart.describe(channel), channel instanceof tv.ip.my.activities.ChannelActivity);
            channel.findViewById(tv.ip.box.R.id.btn_cls_playlist).performClick();
            android.app.Activity playlist = start.afterAction();
            assertTrue(tv.ip.start.AppStart.describe(playlist), playlist instanceof tv.ip.my.activities.MyPlaylistActivity);
            assertEquals(ChatController.instance, ChatController.instance.cloudController.chat);
            assertTrue("the bot was not asked", ChatController.instance.cloudController.pendingRequests.size() > 0);
        }
    }

    @Test
    public void playCommandIsSentAndTheBotReplyStartsPlaying() throws Exception {
        tv.ip.start.AppStart.newProcess();
        // the engine library is loaded as the main screen does before using the engine
        assertEquals(0, MyHeartJni.global_failure);
        ChatController chat = ChatController.instance;
        // the role the server gives a premium account (the bot is for premium users only)
        chat.settings.userRole = "premium";
        CloudController cloud = chat.cloudStreamManager;
        cloud.reset();

        List<Object> results = new ArrayList<>();
        cloud.play(true, new Callback() {
            @Override
            public void onSuccess(Object result) {
                results.add(result);
            }

            @Override
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                results.add(error);
            }
        });

        assertEquals("the command was not sent", 1, cloud.pendingRequests.size());
        Request sent = (Request) cloud.pendingRequests.valueAt(0);
        // type, command, request id, session, the playlist ("active" unless set) and the extras
        assertEquals("PLAYER PLAY 1  active :shuffle=true ", sent.build());
        assertEquals(BotState.CLS_STATE_BOT_STOPPED, cloud.state);

        // the bot answers this request
        assertNotNull(sent.payload);
        sent.payload.onReply(sent, "{\"id\":\"1\"}");
        assertEquals(BotState.CLS_STATE_BOT_PLAYING, cloud.state);
        assertEquals(1, results.size());
        assertEquals(null, results.get(0));
        assertTrue(cloud.isState(BotState.CLS_STATE_BOT_PLAYING));
    }
}
