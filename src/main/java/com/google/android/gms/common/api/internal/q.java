package com.google.android.gms.common.api.internal;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import tv.ip.my.util.NotificationType;

/**
 * Client of the poll API: a_3 = shut down (no request goes out any more), k = base url, l = mas
 * token, m = the Headers and n = the OkHttpClient of its requests.
 */
public final class q {
    public boolean a_3;
    public Object k;
    public Object l;
    public Object m;
    public Object n;

    public q(String baseUrl, String masToken, Headers headers, OkHttpClient client) {
        this.k = baseUrl;
        this.l = masToken;
        this.m = headers;
        this.n = client;
    }

    /** Asks for the matches of the poll session; the callback gets the reply. */
    public final void c(String sessionKey, androidx.core.content.res.ApiCallback callback) {
        if (this.a_3) {
            return;
        }
        Request request = new Request.Builder()
                .url((String) this.k + "/poll/match?skey=" + sessionKey)
                .headers((Headers) this.m)
                .get()
                .tag(Object.class, NotificationType.NOTIFICATION_POLL)
                .build();
        ((OkHttpClient) this.n).newCall(request).enqueue(callback);
    }
}
