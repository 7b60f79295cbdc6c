package tv.ip.my.controller;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import network.RequestInterceptor;
import tv.ip.my.chat.fragments.InviteListCallback;
import tv.ip.my.util.NotificationType;

/**
 * Provides common HTTP backend communication logic.
 */
public abstract class BaseApiClient {

    public final okhttp3.k0 httpClient;
    public okhttp3.b0 httpHeaders;
    public long requestSequence = 0L;

    public String serverHost;
    public String primaryServer;
    public String deviceAuthToken;
    public String sessionToken;
    public String clientId;

    public ResultListener listener;
    public final ResponseCallback defaultCallback;

    public BaseApiClient(Context context) {
        // A failure here is reported but never aborts construction. The HTTP client is built
        // either way.
        try {
            com.google.android.gms.security.a_2.a(context);
        } catch (com.google.android.gms.common.f gpe) {
            Object lock = com.google.android.gms.common.d.c;
            com.google.android.gms.common.d availability = com.google.android.gms.common.d.d;
            int code = gpe.a;
            Intent intent = availability.a(code, context, "n");
            // A PendingIntent is created only when a resolution intent exists. Otherwise null is
            // passed.
            availability.f(context, code, intent == null ? null
                    : PendingIntent.getActivity(context, 0, intent,
                    com.google.android.gms.internal.common.c_2.a | PendingIntent.FLAG_UPDATE_CURRENT));
            kotlinx.coroutines.z.s(gpe);
        } catch (Exception e) {
            kotlinx.coroutines.z.s(e);
        }

        okhttp3.j0 builder = new okhttp3.j0();
        TimeUnit unit = TimeUnit.SECONDS;
        // Each of these three timeouts is 60 seconds.
        builder.c(60L, unit);
        builder.d(60L, unit);
        builder.b(60L, unit);
        builder.a(new RequestInterceptor());
        // 10 MB cache in the app cache directory
        builder.k = new okhttp3.i(context.getCacheDir(), 10485760L);
        this.httpClient = new okhttp3.k0(builder);
        okhttp3.a0 headerBuilder = new okhttp3.a0();
        headerBuilder.a("Accept", "application/json");
        headerBuilder.a("Content-Type", "application/json");
        this.httpHeaders = headerBuilder.d();
        // This is a call to an overridable method from the constructor, so an override runs before
        // subclass fields are initialised. The session token starts empty.
        clearAuthToken("");
        this.defaultCallback = new ResponseCallback(this, 3, context);
    }

    /**
     * Every notification type maps to primaryServer here. Subclasses may override this.
     */
    public String baseUrlFor(NotificationType invoice) {
        return primaryServer;
    }

    public static okhttp3.f0 jsonMediaType() {
        Pattern pattern = okhttp3.f0.d;
        return com.google.firebase.heartbeatinfo.d.u("application/json; charset=utf-8");
    }

    public final String nextSequenceNumber() {
        long sequence = requestSequence + 1;
        requestSequence = sequence;
        // The two numbers are joined without a separator. For example, sequence 7 at millis 1234
        // gives "71234".
        return String.format(Locale.ENGLISH, "%d%d", sequence, System.currentTimeMillis());
    }

    public void sendRequest(String seqNum, String path, okhttp3.o0 payload, NotificationType invoice,
                            androidx.core.content.res.b_2 callback) {
        // A null seqNum gets a freshly generated number.
        String sequenceNumber = seqNum == null ? nextSequenceNumber() : seqNum;
        okhttp3.m0 requestBuilder = new okhttp3.m0();
        requestBuilder.h(baseUrlFor(invoice) + path);
        requestBuilder.g(Object.class, invoice);
        requestBuilder.c(httpHeaders);
        requestBuilder.b("X-Sequence-Number", sequenceNumber);
        // The session token is sent on every call, and it is empty until it has been set.
        requestBuilder.b("X-Authorization", sessionToken);
        requestBuilder.e(payload);
        com.google.firebase.crashlytics.internal.persistence.b_2 request = requestBuilder.a();
        // A null callback falls back to defaultCallback.
        httpClient.c(request).e(callback == null ? defaultCallback : callback);
    }

    /**
     * Unlike sendRequest, this uses PUT, sends no X-Authorization header and always generates a
     * new sequence number.
     */
    public final void putEditInvite(String path, okhttp3.o0 body, InviteListCallback callback) {
        NotificationType type = NotificationType.NOTIFICATION_EDIT_INVITE;
        okhttp3.m0 requestBuilder = new okhttp3.m0();
        requestBuilder.h(baseUrlFor(type) + path);
        requestBuilder.g(Object.class, type);
        requestBuilder.c(httpHeaders);
        requestBuilder.b("X-Sequence-Number", nextSequenceNumber());
        requestBuilder.d("PUT", body);
        com.google.firebase.crashlytics.internal.persistence.b_2 request = requestBuilder.a();
        httpClient.c(request).e(callback);
    }

    /**
     * Always sets the token to empty, whatever newToken holds.
     */
    public void clearAuthToken(String newToken) {
        sessionToken = "";
    }
}
