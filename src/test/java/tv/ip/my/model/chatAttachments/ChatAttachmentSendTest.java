package tv.ip.my.model.chatAttachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.start.AppStart;
import tv.ip.standin.ApiStandIn;

/**
 * J13: in a private chat, a video recorded through the chat's video capture launcher comes back to
 * the chat's result callback (FileChooserResultCallback), which builds a video message; the message
 * is stored by ChatDatabase and reads back from the chat's history as a video attachment of that file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatAttachmentSendTest {

    private ApiStandIn server;

    @After
    public void stop() {
        if (server != null) server.close();
    }

    @Test
    public void recordedVideoIsStoredAndSentAsVideoAttachment() throws Exception {
        Application app = startSignedIn();
        MyPrivateMessageActivity chat = openChatWithAlice(app);
        assertNotNull(chat.chatFragment);
        File video = recordVideo(app, chat);

        // read back from the chat's history
        ArrayList<ChatMessage> history = ChatDatabase.instance.getMessagePage("alice", 10, 0);
        assertEquals(1, history.size());
        ChatMessage stored = history.get(0);
        assertEquals(3, stored.mediaType);
        assertEquals(video.getPath(), stored.mediaUri);
        assertEquals(1234, stored.mediaSize);
        assertTrue(stored.isMultimedia());

        assertEquals("alice", stored.target);
        assertEquals(1, stored.direction);
        assertTrue(stored.mediaDownloaded);
    }

    /** A PDF picked while a recorded video, taken by the engine, still waits for its ack: both are sent. */
    @Test
    public void pdfPickedWhileAVideoWaitsForItsAckIsSent() throws Exception {
        Application app = startSignedIn();
        // the engine takes what the chat sends; each message then waits for the engine's ack
        java.util.List<String> toEngine = new java.util.ArrayList<>();
        AppStart.useEngineCommunicator(new tv.ip.myheart.MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
            @Override
            public boolean sendPrivateMessage(String text, String nick, tv.ip.myheart.ChatMsgMode mode) {
                toEngine.add(text);
                return true;
            }
        });
        MyPrivateMessageActivity chat = openChatWithAlice(app);
        recordVideo(app, chat);
        assertEquals(1, ChatController.instance.serviceHub.pendingMessages.size());

        // the document picker returns a PDF of the phone's files
        byte[] bytes = "%PDF-1.4\n%%EOF\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        File pdf = new File(app.getCacheDir(), "notes.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(bytes);
        }
        Uri picked = androidx.core.content.FileProvider.getUriForFile(app, "tv.ip.box.fileprovider", pdf);
        // its content, as the provider streams it (Robolectric's file descriptors need java.io opened on Java 17)
        shadowOf(app.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(bytes));
        chat.chatFragment.documentLauncher.launch(new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        for (int i = 0; i < 20; i++) idle();

        assertTrue(AppStart.texts(chat).toString(), !AppStart.texts(chat).contains(app.getString(tv.ip.box.R.string.invalid_file)));
        assertEquals(toEngine.toString(), 2, toEngine.size());
        assertEquals(2, ChatController.instance.serviceHub.pendingMessages.size());
        assertEquals(2, ChatDatabase.instance.getMessagePage("alice", 10, 0).size());
    }

    /** The app's start (as MyApp does it) with a signed-in device, the API server setting on the stand-in, where alice has an account. */
    private Application startSignedIn() throws Exception {
        server = new ApiStandIn("1");
        server.addUser("alice", "Alice", "pw-alice");
        Application app = AppStart.signedInProcess("me", AppStart.deviceOf(server, "me"), server);
        com.facebook.drawee.backends.pipeline.Fresco.initialize(app);
        ChatDatabase.instance.setUserName("alice", "Alice");
        AppStart.startHub(app);
        return app;
    }

    /** The private chat with alice. */
    private static MyPrivateMessageActivity openChatWithAlice(Application app) throws InterruptedException {
        Intent open = new Intent(app, MyPrivateMessageActivity.class).putExtra("EXTRA_TARGET_USER", "alice");
        MyPrivateMessageActivity chat = Robolectric.buildActivity(MyPrivateMessageActivity.class, open).setup().get();
        idle();
        return chat;
    }

    /** Records a video in the chat: the camera app returns the file. */
    private static File recordVideo(Application app, MyPrivateMessageActivity chat) throws Exception {
        File video = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1234]);
        }
        chat.chatFragment.videoCaptureLauncher.launch(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        for (int i = 0; i < 20; i++) idle();
        return video;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(20);
    }
}
