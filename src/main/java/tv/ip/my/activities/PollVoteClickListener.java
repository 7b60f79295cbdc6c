/*
 * Click handler for the matches screen, whose mode picks the action: mode 0 retries loading
 * matches, mode 1 closes the activity, mode 2 posts a dislike for the current match and any other
 * mode posts a like. Votes go as a JSON POST to the poll rate path of the activity's PollApiClient
 * through its OkHttp client. The response is handled by a MatchesResponseHandler built with mode 3
 * for a like, 2 for a dislike and 0 for the reload.
 */
package tv.ip.my.activities;

import android.view.View;


import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.data.BuilderAppender;
import tv.ip.my.util.NotificationType;

public final class PollVoteClickListener
        implements View.OnClickListener {
    public final int mode;
    public final MatchesActivity activity;

    public PollVoteClickListener(MatchesActivity matchesActivity, int mode) {
        this.mode = mode;
        this.activity = matchesActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            default: {
                // No vote is sent without a current match key; null and empty both count as
                // missing and leave the views unchanged.
                if (this.activity.currentMatchKey == null || this.activity.currentMatchKey.isEmpty()) {
                    return;
                }
                this.activity.loaderView.setVisibility(View.VISIBLE);
                com.google.android.gms.common.api.internal.PollApiClient apiClient = this.activity.matchClient;
                String matchKey = this.activity.currentMatchKey;
                String sessionKey = this.activity.sessionKey;
                MatchesResponseHandler matchesResponseHandler = new MatchesResponseHandler(this.activity, 3);
                // When shutDown is set, no request is sent and the handler is never called.
                if (apiClient.shutDown) return;
                // Path example: with session key abc and token t1 the path is
                // /poll/rate?skey=abc&mas_token=t1; both values are appended as they are.
                String path = BuilderAppender.newBuilder("/poll/rate?skey=", sessionKey, "&mas_token=").append((String)apiClient.masToken).toString();
                JSONObject jSONObject = new JSONObject();
                try {
                    // The body carries the match key under likes and the current time in
                    // milliseconds as req_id, for example {"likes":"m42","req_id":123}.
                    jSONObject.put("likes", matchKey);
                    jSONObject.put("req_id", System.currentTimeMillis());
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
                String body = jSONObject.toString();
                okhttp3.MediaType mediaType = okhttp3.MediaType.get("application/json; charset=utf-8");
                okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body, mediaType);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url((String)apiClient.baseUrl + path);
                requestBuilder.headers((okhttp3.Headers)apiClient.headers);
                requestBuilder.post(requestBody);
                // The tag is stored under Object.class, so request.tag() on the call's request
                // returns NOTIFICATION_POLL.
                requestBuilder.tag(Object.class, NotificationType.NOTIFICATION_POLL);
                okhttp3.Request request = requestBuilder.build();
                request.toString();
                ((okhttp3.OkHttpClient)apiClient.client).newCall(request).enqueue(matchesResponseHandler);
                return;
            }
            case 2: {
                if (this.activity.currentMatchKey == null || this.activity.currentMatchKey.isEmpty()) {
                    return;
                }
                this.activity.loaderView.setVisibility(View.VISIBLE);
                // Unlike the like path, the dislike path also hides the match view before sending.
                this.activity.matchView.setVisibility(View.GONE);
                com.google.android.gms.common.api.internal.PollApiClient apiClient = this.activity.matchClient;
                String matchKey = this.activity.currentMatchKey;
                String sessionKey = this.activity.sessionKey;
                MatchesResponseHandler matchesResponseHandler = new MatchesResponseHandler(this.activity, 2);
                if (apiClient.shutDown) return;
                String path = BuilderAppender.newBuilder("/poll/rate?skey=", sessionKey, "&mas_token=").append((String)apiClient.masToken).toString();
                JSONObject jSONObject = new JSONObject();
                try {
                    // Same body shape as the like request, but the match key goes under dislikes.
                    jSONObject.put("dislikes", matchKey);
                    jSONObject.put("req_id", System.currentTimeMillis());
                }
                catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
                String body = jSONObject.toString();
                okhttp3.MediaType mediaType = okhttp3.MediaType.get("application/json; charset=utf-8");
                okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body, mediaType);
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url((String)apiClient.baseUrl + path);
                requestBuilder.headers((okhttp3.Headers)apiClient.headers);
                requestBuilder.post(requestBody);
                requestBuilder.tag(Object.class, NotificationType.NOTIFICATION_POLL);
                okhttp3.Request request = requestBuilder.build();
                request.toString();
                ((okhttp3.OkHttpClient)apiClient.client).newCall(request).enqueue(matchesResponseHandler);
                return;
            }
            case 1: {
                this.activity.finish();
                return;
            }
            // Mode 0 falls through to the retry below: the try-again view is hidden and the loader
            // shown before matches are requested again.
            case 0:
        }
        this.activity.tryAgainView.setVisibility(View.GONE);
        this.activity.loaderView.setVisibility(View.VISIBLE);
        this.activity.matchClient.requestMatches(this.activity.sessionKey, new MatchesResponseHandler(this.activity, 0));
    }
}
