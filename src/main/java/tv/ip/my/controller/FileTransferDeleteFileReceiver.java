/*
 * Handles scheduled file-transfer deletion broadcasts and boot completion. On boot it runs a
 * TaskRunnable built with code 11 and the context on a single-use background executor. Otherwise
 * it finds the transfer record named by the "file" extra and, if the "expiration" extra still
 * equals the record's expiration, runs code 12 on it the same way; a mismatch reschedules the
 * expiry instead.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.SessionInfo;

/**
 * Gerencia a exclusão agendada de um arquivo de file transfer.
 */
public class FileTransferDeleteFileReceiver extends WakefulBroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction())) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new TaskRunnable(11, context));
                // shutdown lets the queued task finish, then ends the executor's thread.
                executor.shutdown();
                return;
            }
            String filePath = intent.getStringExtra("file");
            long exp = intent.getLongExtra("expiration", 0);
            if (filePath == null) return;
            SessionInfo fti = ChatDatabase.instance.getFileTransferByFile(filePath);
            if (fti == null) return;
            if (fti.expiration == exp) {
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new TaskRunnable(12, fti));
                executor.shutdown();
            } else {
                FileTransferHandler.scheduleExpiry(context, fti);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
