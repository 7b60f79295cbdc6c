package tv.ip.my.util;

import java.io.IOException;

import tv.ip.my.controller.ResponseCallback2;

/**
 * No constructor sets delegate or progressListener, so both must be assigned before a, b or c
 * runs.
 */
public final class ProgressRequestBody extends okhttp3.p0 {
    public okhttp3.p0 delegate;
    public ResponseCallback2 progressListener;

    @Override
    public long a() {
        try {
            return this.delegate.a();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // A result of -1 here makes ProgressSink report a negative percent.
        return -1;
    }

    @Override
    public okhttp3.f0 b() {
        return this.delegate.b();
    }

    @Override
    public void c(okio.h outSink) throws IOException {
        okio.r myOutSink = kotlinx.coroutines.flow.h.b(new ProgressSink(this, outSink));
        this.delegate.c(myOutSink);
        myOutSink.flush();
    }
}
