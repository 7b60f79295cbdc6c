package tv.ip.my.model.chatAttachments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * In a private chat, a video recorded through the chat's video capture launcher comes back to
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

    /**
     * A PDF picked while a recorded video, taken by the engine, still waits for its ack: both are
     * sent. alice's engine brings her the PDF, and she downloads it from the server.
     */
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
        // uploaded first, then sent
        assertTrue(AppStart.await(() -> ChatController.instance.serviceHub.pendingMessages.size() == 1, Duration.ofSeconds(5)));

        pickPdf(app, chat);
        assertTrue(AppStart.await(() -> toEngine.size() == 2, Duration.ofSeconds(5)));
        assertTrue(AppStart.texts(chat).toString(), !AppStart.texts(chat).contains(app.getString(tv.ip.box.R.string.invalid_file)));
        assertEquals(2, ChatController.instance.serviceHub.pendingMessages.size());
        assertEquals(2, ChatDatabase.instance.getMessagePage("alice", 10, 0).size());

        // alice's engine brings her the PDF as the engine took it ("document= <url>"); in her chat she taps it to download it
        java.util.Map<Integer, byte[]> sent = new java.util.HashMap<>();
        for (ChatMessage m : ChatDatabase.instance.getMessagePage("alice", 10, 0)) sent.put(m.mediaType, java.nio.file.Files.readAllBytes(new File(m.mediaUri).toPath()));
        Application aliceApp = AppStart.signedInProcess("alice", AppStart.deviceOf(server, "alice"), server);
        AppStart.startHub(aliceApp);
        AppStart.engineEvent("srv_privmsg", new org.json.JSONObject().put("me", toEngine.get(1)).put("so", "me").put("cm", 0));
        assertTrue(AppStart.await(() -> ChatDatabase.instance.getMessagePage("me", 10, 0).size() == 1, Duration.ofSeconds(5)));
        aliceDownloads(aliceApp, 1, sent);
    }

    /**
     * A photo taken with the camera and a PDF picked in the chat with alice are uploaded to the
     * server first and sent with their addresses (the engine is not connected: through alice's
     * mailbox); alice's phone taps each in her chat and downloads the same bytes. The chat's
     * attachment panel shows no Location button, which this chat does not wire.
     */
    @Test
    public void photoAndPdfAreUploadedThenSentAndAliceDownloadsThem() throws Exception {
        Application app = startSignedIn();
        String[] aliceDevice = AppStart.deviceOf(server, "alice");
        engineNotConnected();
        MyPrivateMessageActivity chat = openChatWithAlice(app);
        chat.chatFragment.attachFileButton.performClick();
        idle();
        assertTrue(chat.findViewById(tv.ip.box.R.id.btn_attach_camera).isShown());
        assertFalse(chat.findViewById(tv.ip.box.R.id.btn_attach_location).isShown());
        chat.chatFragment.attachCloseButton.performClick();

        // the camera app (the user allowed the camera) writes its photo into the file that the chat names
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        chat.chatFragment.takePhotoButton.performClick();
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", new File(chat.chatFragment.cameraPhotoPath));
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent());
        pickPdf(app, chat);
        assertTrue(server.requests().toString(), AppStart.await(() -> server.mailboxOf("alice").size() == 2, Duration.ofSeconds(10)));
        assertEquals(2, server.requests().stream().filter(r -> r.matches("POST /device/.*/file -> 200")).count());
        java.util.Map<Integer, byte[]> sent = new java.util.HashMap<>();
        for (ChatMessage m : ChatDatabase.instance.getMessagePage("alice", 10, 0)) sent.put(m.mediaType, java.nio.file.Files.readAllBytes(new File(m.mediaUri).toPath()));
        assertEquals(java.util.Set.of(1, 5), sent.keySet());
        // the PDF's row names its file
        java.util.List<?> mine = chat.chatFragment.messageList;
        for (int i = 0; i < mine.size(); i++) {
            if (((ChatMessage) mine.get(i)).mediaType != 5) continue;
            android.view.View row = chat.chatFragment.chatAdapter.getView(i, null, chat.chatFragment.chatListView);
            assertEquals("notes.pdf", ((tv.ip.my.model.ChatViewHolder) row.getTag()).time.getText().toString());
        }

        // alice's phone takes both from her mailbox; in her chat she taps each to download it
        Application aliceApp = AppStart.signedInProcess("alice", aliceDevice, server);
        AppStart.startHub(aliceApp);
        assertTrue(AppStart.await(() -> server.mailboxOf("alice").isEmpty(), Duration.ofSeconds(5)));
        aliceDownloads(aliceApp, 2, sent);
    }

    /**
     * A voice message recorded in the chat with alice (the record button held, then let go) plays
     * when its row's play button is tapped, and keeps playing while its progress ticks run.
     */
    @Test
    public void recordedVoiceMessageKeepsPlayingWhenTapped() throws Exception {
        Application app = startSignedIn();
        // the engine is not connected: the message goes through alice's mailbox
        engineNotConnected();
        MyPrivateMessageActivity chat = openChatWithAlice(app);
        android.view.View record = chat.chatFragment.recordButton;
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // sent (uploaded, then through alice's mailbox)
        java.util.List<?> shown = chat.chatFragment.messageList;
        assertTrue(server.requests().toString(), AppStart.await(() -> shown.size() == 1 && ((ChatMessage) shown.get(0)).status != 2, Duration.ofSeconds(10)));
        ChatMessage voice = (ChatMessage) shown.get(0);
        assertEquals(2, voice.mediaType);
        // the device's player knows the recorded file as a 10 s track
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, Uri.parse("file://" + voice.mediaUri)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(10000, 0));

        tv.ip.my.model.ChatViewHolder holder = (tv.ip.my.model.ChatViewHolder) chat.chatFragment.chatAdapter.getView(0, null, chat.chatFragment.chatListView).getTag();
        holder.menuButton.performClick();
        assertEquals(1, voice.priority);
        android.media.MediaPlayer player = chat.chatFragment.voicePlayer.mediaPlayer;
        assertTrue(player.isPlaying());

        // its progress ticks run (one each 100 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, voice.priority);
        assertTrue(chat.chatFragment.voicePlayer != null && chat.chatFragment.voicePlayer.mediaPlayer == player);
        assertTrue(player.isPlaying());
        assertTrue(String.valueOf(holder.progressBar.getProgress()), holder.progressBar.getProgress() > 0);
    }

    /** The engine takes no private message, so the chat sends through the receiver's mailbox. */
    private static void engineNotConnected() throws ReflectiveOperationException {
        AppStart.useEngineCommunicator(new tv.ip.myheart.MyHeartCom(ChatController.instance.serviceHub.engine.engine) {
            @Override
            public boolean sendPrivateMessage(String text, String nick, tv.ip.myheart.ChatMsgMode mode) {
                return false;
            }
        });
    }

    /** alice's chat with me shows count attachments; she taps each to download it and gets the bytes sent for its type. */
    private void aliceDownloads(Application aliceApp, int count, java.util.Map<Integer, byte[]> sent) throws Exception {
        MyPrivateMessageActivity aliceChat = Robolectric.buildActivity(MyPrivateMessageActivity.class,
                new Intent(aliceApp, MyPrivateMessageActivity.class).putExtra("EXTRA_TARGET_USER", "me")).setup().get();
        java.util.List<?> shown = aliceChat.chatFragment.messageList;
        assertTrue(AppStart.await(() -> shown.size() == count, Duration.ofSeconds(5)));
        for (int i = 0; i < count; i++) {
            android.view.View row = aliceChat.chatFragment.chatAdapter.getView(i, null, aliceChat.chatFragment.chatListView);
            ((tv.ip.my.model.ChatViewHolder) row.getTag()).playButton.performClick();
        }
        assertTrue(server.requests().toString(), AppStart.await(() -> shown.stream().allMatch(m -> ((ChatMessage) m).mediaDownloaded), Duration.ofSeconds(10)));
        for (Object m : shown) {
            ChatMessage got = (ChatMessage) m;
            assertTrue(java.util.Arrays.equals(sent.get(got.mediaType), java.nio.file.Files.readAllBytes(new File(got.mediaUri).toPath())));
        }
    }

    /** The document picker returns a PDF of the phone's files. */
    private static void pickPdf(Application app, MyPrivateMessageActivity chat) throws Exception {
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
