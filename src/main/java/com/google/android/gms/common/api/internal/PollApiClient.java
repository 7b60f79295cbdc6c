package com.google.android.gms.common.api.internal;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import tv.ip.my.util.NotificationType;

/**
 * Client of the poll API: shutDown = no request goes out any more; baseUrl, masToken, the Headers
 * and the OkHttpClient of its requests.
 */
public final class PollApiClient {
    public boolean shutDown;
    public Object baseUrl;
    public Object masToken;
    public Object headers;
    public Object client;

    public PollApiClient(String baseUrl, String masToken, Headers headers, OkHttpClient client) {
        this.baseUrl = baseUrl;
        this.masToken = masToken;
        this.headers = headers;
        this.client = client;
    }

    /** Asks for the matches of the poll session; the callback gets the reply. */
    public final void requestMatches(String sessionKey, androidx.core.content.res.ApiCallback callback) {
        if (this.shutDown) {
            return;
        }
        Request request = new Request.Builder()
                .url((String) this.baseUrl + "/poll/match?skey=" + sessionKey)
                .headers((Headers) this.headers)
                .get()
                .tag(Object.class, NotificationType.NOTIFICATION_POLL)
                .build();
        ((OkHttpClient) this.client).newCall(request).enqueue(callback);
    }
}
