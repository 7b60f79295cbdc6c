/*
 * Receives one file over a multicast or unicast session and reports progress, lost packet ranges
 * and completion to a listener. start parses the file description, confines the target to the
 * public Downloads folder and opens a reception session. Packets delivered from outside enter
 * through onDataReceived and verifyPendingPackets. The FileTransfer library calls back onProgress,
 * onPacketRangeLost and onFinish, which forward to the listener until finish clears it and deletes
 * the target file.
 */
package tv.ip.my.controller;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import tv.ip.irm.filetransfer.FileTransfer;
import tv.ip.irm.filetransfer.SessionData;
import tv.ip.myheart.MediaBucket;

public class FileTransferController implements FileTransfer.Listener {

    private FileTransfer.ReceptionSession receptionSession;
    private FileTransferListener listener;
    private SessionData sessionData;
    /**
     * True once progress has reached 1.0, until a non-recovering update below 1.0 arrives.
     */
    private boolean isRecovering;
    /**
     * Last whole percentage sent to the listener; only higher values are forwarded.
     */
    private int lastProgress;

    public interface FileTransferListener {
        void onProgress(int progress, boolean isRecovering, String fileName);
        void onPacketRangeLost(int mediaId, int firstPacketIndex, int lastPacketIndex);
        void onFinish(boolean success, File file);
    }

    public FileTransferController(FileTransferListener listener) {
        Log.d("FTPLOG", "FileTransferController");

        this.listener = null;
        this.isRecovering = false;
        this.lastProgress = 0;
        this.listener = listener;
    }

    public boolean start(int mediaId, String playerName, String description, String fileInfoString, boolean isMulticast, String sourceAddress, int sourcePort) {
        Log.d("FTPLOG", "start");

        // A session already exists, so the call reports success without starting a second one or
        // changing its data.
        if (receptionSession != null) {
            return true;
        }

        this.isRecovering = false;

        boolean started = false;
        // fileInfoString is "name:size:packetSize"
        String[] fileInfo = fileInfoString.split(":");
        String fileName = fileInfo[0];
        // Parsing sits outside the try, so a string with fewer than three fields or non-numeric
        // sizes throws to the caller.
        long fileSize = Long.parseLong(fileInfo[1]);
        int fileSegmentCount = Integer.parseInt(fileInfo[2]);

        try {
            sessionData = new SessionData();
            sessionData.mediaId = mediaId;
            sessionData.protocol = "MCAST";
            sessionData.remoteAddress = sourceAddress;
            sessionData.port = sourcePort;

            File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File targetFile = new File(downloadFolder.getAbsolutePath(), fileName);
            // Canonical paths resolve .. segments, so a name such as ../x that would land outside
            // Downloads is refused.
            if (!isInsideFolder(downloadFolder, targetFile)) {
                Log.d("FTPLOG", "start: invalid file name");
                return false;
            }
            sessionData.file = targetFile;

            sessionData.fileSize = fileSize;
            sessionData.packetSize = fileSegmentCount;

            Log.d("FTPLOG", "start: createReceptionSession");
            receptionSession = FileTransfer.instance().createReceptionSession(this);

            if (isMulticast) {
                Log.d("FTPLOG", "start: startMulticast");
                started = receptionSession.startMulticast(sessionData);
            }
            else {
                Log.d("FTPLOG", "start: startUnicast");
                started = receptionSession.startUnicast(sessionData);
            }

            Log.d("FTPLOG", "start: end");

        } catch (Exception ex) {
        }

        return started;
    }

    /**
     * Appending the separator stops sibling folders from matching: with base /sdcard/Download,
     * /sdcard/Download2/a fails while /sdcard/Download/a passes, and the folder itself fails too.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    public void onDataReceived(MediaBucket mediaBucket) {
        Log.d("FTPLOG", "onDataReceived: " + mediaBucket.getSize());

        if (receptionSession == null) {
            return;
        }

        boolean ret = receptionSession.saveExternalPackets(mediaBucket.getBuffer(), mediaBucket.getSize());
        Log.d("FTPLOG", "saveExternalPackets: ret: " + ret);

        // The bucket is freed after its packets have been handed to the session.
        mediaBucket.free();
    }

    public void verifyPendingPackets() {
        Log.d("FTPLOG", "verifyPendingPackets");

        if (receptionSession == null) {
            return;
        }

        boolean ret = receptionSession.verifyPendingPackets();
        Log.d("FTPLOG", "verifyPendingPackets: ret: " + ret);
    }


    /**
     * Cancels the session, deletes the target file whether or not reception completed, and clears
     * the listener so later callbacks reach no one.
     */
    public void finish() {
        Log.d("FTPLOG", "finish");

        if (receptionSession != null) {
            receptionSession.cancel();
        }

        if (sessionData != null && sessionData.file != null) {
            try {
                sessionData.file.delete();
            } catch (Exception ex) {
            }
        }

        sessionData = null;
        receptionSession = null;
        listener = null;
    }

    @Override
    public void onProgress(float progress, boolean isRecovering) {
        boolean notify = true;

        // A non-recovering update at or past 1.0 after recovery began is not forwarded, so
        // completion is not reported twice.
        if (this.isRecovering && !isRecovering && progress >= 1) {
            Log.d("FTPLOG", "onProgress: if (this.isRecovering && !isRecovering && progress >= 1)");
            notify = false;
        }

        // Reaching 1.0 starts recovery and resets the threshold; the first 1.0 gives prog 100,
        // above lastProgress 0, so 100 is reported and lastProgress becomes 100.
        if (progress >= 1) {
            this.isRecovering = true;
            lastProgress = 0;
        }
        else if (!isRecovering && this.isRecovering) {
            lastProgress = 0;
            this.isRecovering = false;
        }

        // Truncates to whole percent: with lastProgress 40, 0.405 gives 40 and is dropped, while
        // 0.41 gives 41 and is sent.
        int prog = (int)(progress * 100);
        if (notify) {
            if (prog <= lastProgress) {
                Log.d("FTPLOG", "onProgress: if (prog <= lastProgress)");
                notify = false;
            }
            else {
                lastProgress = prog;
            }
        }

        Log.d("FTPLOG", "onProgress: this.isRecovering: " + this.isRecovering + " - isRecovering: " + isRecovering +
                " - progress: " + progress + " - lastProgress: " + lastProgress + " - prog: " +
                prog + " - notify: " + notify);

        if (notify && listener != null) {
            listener.onProgress(prog, isRecovering, sessionData.file.getName());
        }
    }

    @Override
    public void onPacketRangeLost(long firstPacket, long lastPacket) {
        Log.d("FTPLOG", "onPacketRangeLost: firstIndex: " + firstPacket + " - lastIndex: " + lastPacket);

        if (listener != null) {
            // Packet indexes and the media id are narrowed to int, so values above
            // Integer.MAX_VALUE wrap.
            listener.onPacketRangeLost((int)sessionData.mediaId, (int)firstPacket, (int)lastPacket);
        }
    }

    @Override
    public void onFinish(boolean success) {
        Log.d("FTPLOG", "onFinish: success: " + success);

        if (listener != null) {
            // Hands over the target file from sessionData; a later call to finish deletes that
            // file.
            listener.onFinish(success, sessionData.file);
        }
    }
}
