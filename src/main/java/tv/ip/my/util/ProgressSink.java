package tv.ip.my.util;

import android.os.Handler;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ListenerTask;
import tv.ip.my.controller.ResponseCallback2;

public final class ProgressSink extends okio.k {
    public long bytesWritten;
    public final ProgressRequestBody body;

    public ProgressSink(ProgressRequestBody requestBody, okio.w delegate) {
        super(delegate);
        this.bytesWritten = 0;
        this.body = requestBody;
    }

    @Override
    public void h(okio.g source, long byteCount) {
        // Bytes are counted only after super.h returns, so a write that throws is not counted.
        super.h(source, byteCount);

        this.bytesWritten += byteCount;

        ResponseCallback2 progressListener = this.body.progressListener;
        long bytesWritten = this.bytesWritten;

        ProgressRequestBody body = this.body;
        long totalBytes = body.a();

        // For example, 512 of 2048 bytes gives 25, and a total of 0 gives Integer.MAX_VALUE.
        int percent = (int) ((((float) bytesWritten) * 100) / ((float) totalBytes));

        // target must be a ChatController. Each write posts one update to its main looper.
        Handler handler = new Handler(((ChatController) progressListener.target).application.getMainLooper());
        handler.post(new ListenerTask(percent, 0, progressListener));
    }
}
