/*
 * Receives OkHttp results for one ChatMessage transfer and hands the outcome back to the main
 * thread. For kind 0, a response tagged as a file upload posts a ResultRunnable with the response
 * text, and a failure posts a TaskRunnable when the message has no explicit target. Each of those
 * two paths decrements the owner's activeDownloads and releases the wake lock once the count falls
 * to zero. For other kinds, a 200 body is streamed to a local file, the message and database are
 * updated, and CallbackTask 1 is posted; a non-200 status or a failure posts a failure
 * CallbackTask instead.
 */
package tv.ip.my.controller;

import android.os.Handler;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.NotificationType;

import java.io.File;
import java.io.IOException;

public final class TransferCallback implements okhttp3.Callback {
    // 0 = upload, otherwise media download
    public final int kind;
    public final ChatMessage transfer;
    public final ChatController owner;

    public TransferCallback(ChatController owner, ChatMessage transfer, int i) {
        this.kind = i;
        this.owner = owner;
        this.transfer = transfer;
    }

    @Override
    public final void onFailure(okhttp3.Call j, IOException iOException) {
        switch (this.kind) {
            default: {
                ChatMessage message = this.transfer;
                ChatController controller = this.owner;
                // The message's sequence is removed from blockedChannelIds before the failure
                // notice is posted.
                if (controller.blockedChannelIds.contains(message.sequence)) {
                    controller.blockedChannelIds.remove(message.sequence);
                }

                // CallbackTask kind 0 reports onMediaDownloadFailed on the main looper.
                new Handler(controller.application.getMainLooper()).post(new CallbackTask(this, 0));
                return;
            }
            case 0: {
                ChatMessage message = this.transfer;
                ChatController controller = this.owner;
                // Messages with an explicit target get no TaskRunnable, but the counter below is
                // still decremented.
                if (!message.hasExplicitTarget) {
                    new Handler(controller.application.getMainLooper()).post(new TaskRunnable(6, this));
                }

                // Pre-decrement: with one active transfer the count becomes 0 and the wake lock is
                // released if held; the <= 0 test also covers a count that has gone negative.
                if (--controller.activeDownloads <= 0 && controller.wakeLock.isHeld()) {
                    controller.wakeLock.release();
                }
            }
        }
    }

    @Override
    public final void onResponse(okhttp3.Call j, okhttp3.Response response) throws IOException {
        // Stays "{}" if reading the body fails.
        String messageBody = "{}";
        okhttp3.ResponseBody u0Body = response.body();
        switch (this.kind) {
            case 0:
                try {
                    messageBody = u0Body.string();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                // Only requests tagged NOTIFICATION_UPLOAD_FILE reach ResultRunnable and decrement
                // the counter; other kind-0 responses end here with nothing posted.
                if (j.request().tag(Object.class) == NotificationType.NOTIFICATION_UPLOAD_FILE) {
                    new Handler(this.owner.application.getMainLooper()).post(new androidx.core.provider.ResultRunnable(10, this, response, messageBody));
                    if (--this.owner.activeDownloads <= 0 && this.owner.wakeLock.isHeld()) {
                        this.owner.wakeLock.release();
                    }
                    break;
                }
                break;
            default:
                int statusCode = response.code();
                if (statusCode == 200) {
                    okhttp3.Headers headers = response.headers();
                    // The file id comes from the x-amz-meta-id header and may be null.
                    String fileId = headers.get("x-amz-meta-id");
                    this.transfer.setFileId(fileId == null ? (String) null : fileId, false);
                    String contentType = headers.get("Content-Type");
                    // The Content-Type header, possibly null, is passed to buildFilePath to choose
                    // the destination path.
                    String destPath = this.owner.buildFilePath(this.transfer, contentType != null ? contentType : (String) null);
                    File destFile = new File(destPath);
                    okio.BufferedSink sink = null;
                    try {
                        sink = okio.Okio.buffer(okio.Okio.sink(destFile));
                        sink.writeAll(u0Body.source());
                        sink.flush();
                        sink.close();
                    } catch (IOException ioe) {
                        if (sink != null) {
                            try {
                                sink.close();
                            } catch (IOException ignored) {
                            }
                        }
                        response.close();
                        // A write error closes the sink and the response, then reuses onFailure,
                        // which for this kind posts the failure CallbackTask.
                        onFailure(j, ioe);
                        return;
                    }
                    u0Body.close();
                    response.close();
                    this.transfer.mediaDownloaded = true;
                    // The old mediaUri is saved as the online URL before it is overwritten with
                    // the local path, so these two calls must stay in this order.
                    this.transfer.setMediaOnlineUrl(this.transfer.mediaUri, false);
                    this.transfer.setMediaUri(destPath, false);
                    // The size is the written file's length narrowed to int.
                    this.transfer.mediaSize = (int) destFile.length();
                    // For media type 5 the file name also becomes the message text, both in memory
                    // and, below, in the database.
                    if (this.transfer.mediaType == 5) {
                        this.transfer.setText(destFile.getName(), false);
                    }
                    // Download state is written to the database only when the message has no
                    // explicit target, but a non-null file id is stored either way.
                    if (!this.transfer.hasExplicitTarget) {
                        ChatDatabase.instance.setMediaDownloaded(this.transfer.sequence, destFile.length(), destFile.getPath());
                        if (this.transfer.mediaType == 5) {
                            ChatDatabase.instance.setMessageText(this.transfer.sequence, destFile.getName());
                        }
                    }

                    if (this.transfer.fileId != null) {
                        ChatDatabase.instance.setMessageFileId(this.transfer.sequence, this.transfer.fileId);
                    }

                    if (this.owner.blockedChannelIds.contains(this.transfer.sequence)) {
                        this.owner.blockedChannelIds.remove(Long.valueOf(this.transfer.sequence));
                    }

                    new Handler(this.owner.application.getMainLooper()).post(new CallbackTask(this, 1));
                } else {
                    if (this.owner.blockedChannelIds.contains(this.transfer.sequence)) {
                        this.owner.blockedChannelIds.remove(Long.valueOf(this.transfer.sequence));
                    }

                    response.close();
                    // CallbackTask kind 2 falls into its default branch and reports a failed
                    // download.
                    new Handler(this.owner.application.getMainLooper()).post(new CallbackTask(this, 2));
                    return;
                }
        }

    }
}
