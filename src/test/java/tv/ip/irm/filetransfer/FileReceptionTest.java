package tv.ip.irm.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tv.ip.my.controller.FileTransferController;

/**
 * J34: a reception session started by FileTransferController over the native stand-in; the native
 * side's progress and finish callbacks (FileTransfer.onReception*) reach the controller's listener
 * with the file's name and percent, and the finish ends the session.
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
}
