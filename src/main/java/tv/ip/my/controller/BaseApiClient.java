/*
 * Sends JSON requests to a backend through one shared OkHttp client. The constructor first tries
 * to update the platform security provider. It then builds the client with 60-second timeouts, a
 * request interceptor and a disk cache, and prepares the base headers that each request starts
 * from. A request's URL is baseUrlFor plus a path, and it is enqueued asynchronously, so its
 * result arrives on an OkHttp callback thread. Subclasses can send notification types to other
 * hosts by overriding baseUrlFor.
 */
package tv.ip.my.controller;

import android.content.Context;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import network.RequestInterceptor;
import tv.ip.my.chat.fragments.InviteListCallback;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationType;

/**
 * Provides common HTTP backend communication logic.
 */
public abstract class BaseApiClient {

    public final okhttp3.OkHttpClient httpClient;
    /**
     * Base headers copied into each request by sendRequest and putEditInvite; per-request headers
     * are set on top of them.
     */
    public okhttp3.Headers httpHeaders;
    /**
     * Counter behind nextSequenceNumber; it starts at 0, so the first number begins with 1.
     */
    public long requestSequence = 0L;

    public String serverHost;
    /**
     * Base URL that baseUrlFor returns for every type unless a subclass overrides it; paths are
     * appended to it by plain string concatenation.
     */
    public String defaultValue;
    public String deviceToken;
    /**
     * Sent as X-Authorization by sendRequest, so it must not be null: OkHttp rejects a null header
     * value.
     */
    public String sessionToken;
    public String clientId;

    public ResultListener listener;
    public final ResponseCallback defaultCallback;

    public BaseApiClient(Context context) {
        // A failing provider update does not stop construction: the repairable case shows a
        // notification and is logged, and any other exception is only logged.
        try {
            com.google.android.gms.security.ProviderInstaller.installIfNeeded(context);
        } catch (com.google.android.gms.common.GooglePlayServicesRepairableException gpe) {
            com.google.android.gms.common.GoogleApiAvailability availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
            int code = gpe.getConnectionStatusCode();
            // The error notification carries the resolution intent of the error, when there is
            // one.
            availability.showErrorNotification(context, code);
            Logger.logException(gpe);
        } catch (Exception e) {
            Logger.logException(e);
        }

        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.readTimeout(60L, unit);
        builder.writeTimeout(60L, unit);
        builder.connectTimeout(60L, unit);
        builder.addInterceptor(new RequestInterceptor());
        // 10 MB cache in the app cache directory
        builder.cache(new okhttp3.Cache(context.getCacheDir(), 10485760L));
        this.httpClient = builder.build();
        okhttp3.Headers.Builder headerBuilder = new okhttp3.Headers.Builder();
        headerBuilder.add("Accept", "application/json");
        headerBuilder.add("Content-Type", "application/json");
        this.httpHeaders = headerBuilder.build();
        // Runs before any request can be sent, so sessionToken is the empty string rather than
        // null when sendRequest first sets X-Authorization.
        clearAuthToken("");
        // Shared callback for sendRequest calls that pass none.
        this.defaultCallback = new ResponseCallback(this, 3, context);
    }

    /**
     * Every notification type maps to defaultValue (the API server) here. Subclasses may override this.
     */
    public String baseUrlFor(NotificationType invoice) {
        return defaultValue;
    }

    public static okhttp3.MediaType jsonMediaType() {
        return okhttp3.MediaType.get("application/json; charset=utf-8");
    }

    /**
     * Increments the counter and appends the current time in milliseconds with no separator:
     * counter 3 at millisecond 1000 gives "31000". Locale.ENGLISH keeps the digits ASCII whatever
     * the device locale.
     */
    public final String nextSequenceNumber() {
        long sequence = requestSequence + 1;
        requestSequence = sequence;
        return String.format(Locale.ENGLISH, "%d%d", sequence, System.currentTimeMillis());
    }

    /**
     * Builds an authenticated POST and enqueues it. A null seqNum draws a fresh number, and a null
     * callback falls back to defaultCallback.
     */
    public void sendRequest(String seqNum, String path, okhttp3.RequestBody payload, NotificationType invoice,
                            androidx.core.content.res.ApiCallback callback) {
        String sequenceNumber = seqNum == null ? nextSequenceNumber() : seqNum;
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(baseUrlFor(invoice) + path);
        // The notification type is stored as the request tag under Object.class, so the callback
        // can read it back from the call's request.
        requestBuilder.tag(Object.class, invoice);
        // headers() replaces the builder's whole header set, so it must come before the two
        // header() calls, or it would erase them.
        requestBuilder.headers(httpHeaders);
        requestBuilder.header("X-Sequence-Number", sequenceNumber);
        requestBuilder.header("X-Authorization", sessionToken);
        requestBuilder.post(payload);
        okhttp3.Request request = requestBuilder.build();
        httpClient.newCall(request).enqueue(callback == null ? defaultCallback : callback);
    }

    /**
     * Sends a PUT of body to the edit-invite URL with the base headers and a fresh sequence
     * number, and enqueues it to the given callback.
     */
    public final void putEditInvite(String path, okhttp3.RequestBody body, InviteListCallback callback) {
        NotificationType type = NotificationType.NOTIFICATION_EDIT_INVITE;
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(baseUrlFor(type) + path);
        requestBuilder.tag(Object.class, type);
        requestBuilder.headers(httpHeaders);
        requestBuilder.header("X-Sequence-Number", nextSequenceNumber());
        requestBuilder.method("PUT", body);
        okhttp3.Request request = requestBuilder.build();
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Always sets sessionToken to the empty string, whatever newToken holds.
     */
    public void clearAuthToken(String newToken) {
        sessionToken = "";
    }
}
