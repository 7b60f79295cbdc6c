/*
 * OkHttp interceptor that sends a request again when the server answers with a 5xx status or the
 * call throws, waiting between attempts. It makes up to five attempts and returns the last
 * response, which may still carry a 5xx status.
 */
package tv.ip.my.quiz;

import java.io.IOException;
import java.io.InterruptedIOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RetryInterceptor implements Interceptor {
    public int kind;
    public final Object owner;

    public RetryInterceptor(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    public RetryInterceptor() {
        this(0, null);
    }

    public RetryInterceptor(com.google.android.gms.common.api.internal.PollApiClient apiClient) {
        this(0, apiClient);
    }

    /**
     * Built with an HTTP helper it gets kind 1; the other constructors give kind 0.
     */
    public RetryInterceptor(androidx.emoji2.text.StateHolder httpHelper) {
        this(1, httpHelper);
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request httpRequest = chain.request();
        String.format("RetryInterceptor %s request X-Sequence-Number: %s - url: %s", httpRequest.method(), httpRequest.header("X-Sequence-Number"), httpRequest.url());
        int[] delays = {300, 500, 600};
        boolean retry = true;
        Response response = null;
        for (int i = 0; retry && i < 5; i++) {
            try {
                // The previous response is closed before the next attempt, so only the returned
                // response stays open.
                if (response != null) {
                    response.close();
                    response = null;
                }
                response = chain.proceed(httpRequest);
                retry = response.code() >= 500;
            } catch (Exception e) {
                e.getMessage();
                if (i >= 4 && response == null) {
                    throw e;
                }
            } finally {
                // Wait before the next attempt; attempts past the delay table wait one second
                if (retry) {
                    int delay = 1000;
                    try {
                        // The first three attempts wait 300, 500 and 600 ms. A 5xx on the first
                        // two tries followed by success on the third therefore costs 800 ms of
                        // waiting.
                        delay = delays[i];
                    } catch (Exception ignored) {
                    }
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ie) {
                        // An interrupt restores the flag and ends the retries; with no response to
                        // return, it surfaces as InterruptedIOException.
                        Thread.currentThread().interrupt();
                        retry = false;
                        if (response == null) {
                            throw new InterruptedIOException();
                        }
                    }
                }
            }
        }
        return response;
    }
}
