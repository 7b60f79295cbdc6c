/*
 * A forwarding sink that counts the bytes it passes on and turns the running total into a percent
 * of the body's content length. The percent goes to the body's Listener on the writing thread. It
 * also goes to the HttpTransferCallback through a task posted to the main looper of the
 * ChatController that the callback targets.
 */
package tv.ip.my.util;

import android.os.Handler;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ListenerTask;
import tv.ip.my.controller.HttpTransferCallback;

public final class ProgressSink extends okio.ForwardingSink {
    public long bytesWritten;
    public final ProgressRequestBody body;

    public ProgressSink(ProgressRequestBody requestBody, okio.Sink delegate) {
        super(delegate);
        this.bytesWritten = 0;
        this.body = requestBody;
    }

    @Override
    public void write(okio.Buffer source, long byteCount) throws java.io.IOException {
        super.write(source, byteCount);

        this.bytesWritten += byteCount;

        HttpTransferCallback progressListener = this.body.progressListener;
        long bytesWritten = this.bytesWritten;

        ProgressRequestBody body = this.body;
        long totalBytes = body.contentLength();

        // Float division then truncation: 2560 of 10240 bytes gives 25.
        int percent = (int) ((((float) bytesWritten) * 100) / ((float) totalBytes));

        if (body.listener != null) {
            body.listener.onProgress(percent);
        }
        if (progressListener == null) {
            return;
        }
        // The callback's target must be a ChatController; a new Handler is created for each write.
        Handler handler = new Handler(((ChatController) progressListener.target).application.getMainLooper());
        handler.post(new ListenerTask(percent, 0, progressListener));
    }
}
