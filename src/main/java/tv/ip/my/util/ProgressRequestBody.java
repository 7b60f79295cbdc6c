/*
 * Wraps an OkHttp request body so that writing it reports upload progress. writeTo routes the
 * delegate's bytes through a buffered ProgressSink. After each write, that sink tells the optional
 * Listener and the optional HttpTransferCallback the percent sent. Length and media type come from
 * the delegate.
 */
package tv.ip.my.util;

import java.io.IOException;

import tv.ip.my.controller.HttpTransferCallback;

public final class ProgressRequestBody extends okhttp3.RequestBody {
    public okhttp3.RequestBody delegate;
    public HttpTransferCallback progressListener;
    public Listener listener;

    /** Told the percent of the body written, after each write. */
    public interface Listener {
        void onProgress(int percent);
    }

    public ProgressRequestBody() {
    }

    public ProgressRequestBody(okhttp3.RequestBody delegate, Listener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        try {
            // An IOException from the delegate yields -1, the value OkHttp reads as an unknown
            // length.
            return this.delegate.contentLength();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return -1;
    }

    @Override
    public okhttp3.MediaType contentType() {
        return this.delegate.contentType();
    }

    @Override
    public void writeTo(okio.BufferedSink outSink) throws IOException {
        okio.BufferedSink myOutSink = okio.Okio.buffer(new ProgressSink(this, outSink));
        this.delegate.writeTo(myOutSink);
        // Flushing pushes the buffered bytes through ProgressSink, so they are written and
        // reported before writeTo returns.
        myOutSink.flush();
    }
}
