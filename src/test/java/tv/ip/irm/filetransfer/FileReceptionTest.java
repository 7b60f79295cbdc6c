package tv.ip.irm.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.ip.my.controller.FileTransferController;

/**
 * A reception session started by FileTransferController over the native stand-in; the native
 * side's progress and finish callbacks (FileTransfer.onReception*) reach the controller's listener
 * with the file's name and percent, and the finish ends the session. The same for a file that the
 * engine sends over the open channel, shown on the channel screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileReceptionTest {

    @Test
    public void progressThenFinishReachTheListenerAndEndTheSession() {
        List<String> events = new ArrayList<>();
        File[] finished = new File[1];
        FileTransferController controller = new FileTransferController(new FileTransferController.FileTransferListener() {
            @Override public void onProgress(int progress, boolean isRecovering, String fileName) {
                events.add("progress " + progress + " " + isRecovering + " " + fileName);
            }
            @Override public void onPacketRangeLost(int mediaId, int first, int last) {
                events.add("lost " + mediaId + " " + first + "-" + last);
            }
            @Override public void onFinish(boolean success, File file) {
                events.add("finish " + success);
                finished[0] = file;
            }
        });

        controller.start(7, "player", "desc", "report.zip:4096:16", true, "239.1.1.1", 5000);
        FileTransfer transfer = FileTransfer.instance();
        assertNotNull(transfer.receptionSession);

        transfer.onReceptionProgress(0.25f, false);
        transfer.onReceptionProgress(0.20f, false);
        transfer.onReceptionPacketRangeLost(3, 5);
        transfer.onReceptionFinish(true);

        assertEquals(List.of("progress 25 false report.zip", "lost 7 3-5", "finish true"), events);
        assertEquals("report.zip", finished[0].getName());
        assertNull(transfer.receptionSession);
    }

    /** From the start: the engine sends a file over the open channel; the channel screen shows its progress until it ends. */
    @Test
    @Config(application = tv.ip.my.activities.MyApp.class)
    @org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
    public void fileSentOverTheChannelShowsItsProgressOnTheChannelScreen() throws Exception {
        try (tv.ip.start.AppStart start = new tv.ip.start.AppStart()) {
            tv.ip.my.activities.BaseActivity main = (tv.ip.my.activities.BaseActivity) start.signUp((tv.ip.my.activities.MyRegistrationActivity) start.launch(), "55", "11987650034");
            main.openChannel("filechan", null);
            tv.ip.my.activities.ChannelActivity channel = (tv.ip.my.activities.ChannelActivity) start.afterAction();
            tv.ip.start.AppStart.engineEvent("srv_enter_channel", new org.json.JSONObject().put("c", "filechan").put("co", 0).put("vu", 2));
            // the file comes through the engine (its packets: the engine's file data), not by multicast
            tv.ip.start.AppStart.engineEvent("srv_ftp_session_start", new org.json.JSONObject().put("mi", 7).put("data", "report.zip:4096:16"));
            start.settle();
            FileTransfer transfer = FileTransfer.instance();
            assertNotNull(transfer.receptionSession);

            transfer.onReceptionProgress(0.25f, false);
            assertTrue(start.await(() -> "25%".equals(channel.fileTransferProgressText.getText().toString())));
            assertTrue(channel.fileTransferText.getText().toString().endsWith(": report.zip"));
            transfer.onReceptionFinish(true);
            assertTrue(start.await(() -> channel.fileTransferProgressText.getText().length() == 0));
            assertNull(transfer.receptionSession);
        }
    }
}
