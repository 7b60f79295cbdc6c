/*
 * Builds HTTP requests for a device-based chat and notification API and enqueues them
 * asynchronously on OkHttp clients, so every reply arrives through a caller's callback or through
 * defaultCallback. Credentials come first: deviceId must be set, then setSecret (or loginDevice,
 * updateProfileJson, updateProfileFields) hashes the secret into sessionToken, which is sent as
 * the X-Authorization header, and deviceToken, which is sent as the mas_token query value. Each
 * request is tagged with its NotificationType and carries an X-Sequence-Number, and its URL is
 * baseUrlFor(action) plus a path. Most public methods check for credentials, build a JSON body and
 * hand it to sendPOST, sendPUT, sendDelete, sendPOSTAuthorized or sendRequest, and many later
 * methods are plain aliases of earlier ones.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.AccountReconnectCallback;
import tv.ip.my.activities.CropResponseHandler;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.activities.ResultCallback;
import tv.ip.my.invite.Invite;
import tv.ip.my.util.NotificationType;
import tv.ip.my.util.ProgressRequestBody;

/**
 * Methods guard in different ways, and callers should know which one applies. Some call
 * listener.onComplete and return when deviceId or secret is null. Some return silently when an
 * argument is null. sendDelete, sendPUT, sendPOSTAuthorized and the sendRequest override also drop
 * the request silently when sessionToken is null or empty. sendPOST, sendGETUnauthorized,
 * verifyNick, recoverPassword, sendInvite and activateRegistration check nothing, and they are the
 * paths that work before login.
 */
public final class NotificationClient extends BaseApiClient {

    /**
     * Each of these paths is used by its one caller with "?mas_token=" and the current deviceToken
     * appended. Because of that, deviceToken has to be derived by clearAuthToken before those
     * callers run.
     */
    private static final String API_SNS_NOTIFY_TOKEN = "/sns/token";
    private static final String API_SNS_NOTIFY_SUBSCRIBE_TOPIC = "/sns/topic/subscribe";
    private static final String API_SNS_NOTIFY_NOTIFY_TOPIC = "/sns/topic/notify";
    private static final String API_V2_MESSAGE_ROOM = "/room/message";

    /**
     * A null deviceId or secret is treated as "not logged in" by nearly every method. deviceId has
     * to be assigned before setSecret runs, because clearAuthToken reads it at that moment to
     * build deviceToken.
     */
    public String deviceId, secret;
    /** The deviceToken, under the name some callers read. */
    public String token;
    /** The User-Agent of every request. */
    public String sessionId;
    /** Told when a request needs a session that the device does not have: the listener. */
    public ResultListener sessionListener;
    public final String clientName;
    /**
     * This client is used only by postConfirmation. Its 60-second connect, read and write timeouts
     * apply to message confirmations only.
     */
    public final okhttp3.OkHttpClient defaultClient;
    /**
     * This client is used only by downloadFile. It is the one client given its own connection pool
     * rather than sharing the one behind httpClient.
     */
    public final okhttp3.OkHttpClient pollClient;
    /**
     * This client is used only by sendChatMessage. Chat posts therefore get 60-second timeouts
     * while sharing httpClient's pool and dispatcher.
     */
    public final okhttp3.OkHttpClient chatClient;

    /**
     * The same listener object is stored both as listener, which the credential guards call
     * onComplete on, and as sessionListener. The constructor also fixes the base headers and the
     * three derived clients.
     */
    public NotificationClient(Context applicationContext, ResultListener listener, String client_id, String clientName, String defaultValue) {
        super(applicationContext);
        this.clientName = clientName;
        // As an example, client_id "app", clientName "Chat" on SDK level 33 give "app/Chat
        // (Android/33)". Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is.
        sessionId = String.format(Locale.ENGLISH, "%s/%s (Android/%d)", client_id, clientName, Build.VERSION.SDK_INT);
        okhttp3.Headers.Builder h = new okhttp3.Headers.Builder();
        h.add("Accept", "application/json");
        h.add("Content-Type", "application/json");
        h.add("User-Agent", sessionId);
        // This header set is copied into most requests through headers(httpHeaders). setApiKey
        // later replaces it with the same three entries, plus X-Api-Key when a key is given.
        httpHeaders = h.build();

        this.defaultValue = defaultValue;
        this.listener = listener;
        this.sessionListener = listener;
        // OkHttpClient.newBuilder() shares the original client's dispatcher and connection pool,
        // so only the timeouts differ from httpClient.
        okhttp3.OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
        clientBuilder.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(60, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        defaultClient = clientBuilder.build();

        okhttp3.OkHttpClient.Builder clientBuilder2 = httpClient.newBuilder();
        clientBuilder2.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder2.writeTimeout(60, TimeUnit.SECONDS);
        clientBuilder2.connectTimeout(60, TimeUnit.SECONDS);
        // This pool keeps up to 5 idle connections alive for 10 minutes each, separately from
        // httpClient's pool.
        clientBuilder2.connectionPool(new okhttp3.ConnectionPool(5, 10, TimeUnit.MINUTES));
        pollClient = clientBuilder2.build();

        okhttp3.OkHttpClient.Builder clientBuilder3 = httpClient.newBuilder();
        clientBuilder3.readTimeout(60, TimeUnit.SECONDS);
        clientBuilder3.writeTimeout(60, TimeUnit.SECONDS);
        clientBuilder3.connectTimeout(60, TimeUnit.SECONDS);
        chatClient = clientBuilder3.build();
    }

    /**
     * Deletes need a session. When any credential is missing the method returns and no callback is
     * ever invoked, so a caller waiting on responseHandler hears nothing.
     */
    public final void sendDelete(String path, NotificationType action, okhttp3.Callback responseHandler) {
        if (deviceId == null || secret == null || sessionToken == null || sessionToken.isEmpty()) {
            return;
        }

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(baseUrlFor(action) + path);
        // Storing the action under Object.class lets a callback read it back through
        // call.request().tag() and tell which kind of request a reply belongs to.
        requestBuilder.tag(Object.class, action);
        requestBuilder.headers(this.httpHeaders);
        requestBuilder.header("X-Sequence-Number", this.nextSequenceNumber());
        requestBuilder.header("X-Authorization", this.sessionToken);

        // EMPTY_REQUEST is a zero-length body, so the DELETE goes out with Content-Length 0.
        requestBuilder.method("DELETE", okhttp3.internal.Util.EMPTY_REQUEST);
        okhttp3.Request request = requestBuilder.build();
        // A null handler falls back to defaultCallback, so every enqueued delete gets a receiver.
        okhttp3.Callback r = responseHandler;
        if (r == null) {
            r = defaultCallback;
        }
        httpClient.newCall(request).enqueue(r);
    }

    /**
     * No method or body is set on the builder, so OkHttp builds a GET. The result is "" when
     * credentials are missing and nothing is sent; otherwise it is the X-Sequence-Number used, so
     * the caller can match the reply.
     */
    public final String sendPOSTAuthorized(String path, NotificationType action, okhttp3.Callback responseHandler) {
        if (deviceId == null || secret == null || sessionToken == null || sessionToken.isEmpty()) {
            return "";
        }
        String reqId = this.nextSequenceNumber();
        okhttp3.Request.Builder requestBuilder;
        // The action whose ordinal is 78 is sent without X-Authorization. Because the test is on
        // the ordinal, adding or reordering NotificationType constants changes which action gets
        // this treatment.
        if (action.ordinal() == 78) {
            requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(baseUrlFor(action) + path);
            requestBuilder.tag(Object.class, action);
            requestBuilder.headers(this.httpHeaders);
            requestBuilder.header("X-Sequence-Number", reqId);
        } else {
            requestBuilder = new okhttp3.Request.Builder();
            requestBuilder.url(baseUrlFor(action) + path);
            requestBuilder.tag(Object.class, action);
            requestBuilder.headers(this.httpHeaders);
            requestBuilder.header("X-Sequence-Number", reqId);
            requestBuilder.header("X-Authorization", this.sessionToken);
        }
        okhttp3.Request request = requestBuilder.build();
        okhttp3.Callback r = responseHandler;
        if (r == null) {
            r = defaultCallback;
        }
        httpClient.newCall(request).enqueue(r);
        return reqId;
    }

    /**
     * There is no credential check and no X-Authorization here. The callback goes straight to
     * enqueue with no defaultCallback fallback, so callers must pass one.
     */
    public final String sendGETUnauthorized(String path, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        String reqId = this.nextSequenceNumber();
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(baseUrlFor(action) + path);
        requestBuilder.tag(Object.class, action);
        requestBuilder.headers(this.httpHeaders);
        requestBuilder.header("X-Sequence-Number", reqId);
        okhttp3.Request request = requestBuilder.build();
        httpClient.newCall(request).enqueue(callback2);
        return reqId;
    }

    /**
     * There is no credential check and only the base headers plus the sequence number are sent, so
     * this is the path for requests made before login. The sequence number is not returned, unlike
     * sendPOSTAuthorized.
     */
    public final void sendPOST(String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        String reqId = this.nextSequenceNumber();
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(baseUrlFor(action) + path);
        requestBuilder.tag(Object.class, action);
        requestBuilder.headers(this.httpHeaders);
        requestBuilder.header("X-Sequence-Number", reqId);
        requestBuilder.post(body);
        okhttp3.Request request = requestBuilder.build();
        httpClient.newCall(request).enqueue(callback2 != null ? callback2 : defaultCallback);
    }

    /**
     * Like sendDelete, this returns silently when deviceId, secret or sessionToken is missing. It
     * falls back to defaultCallback when callback2 is null.
     */
    public final void sendPUT(String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null || sessionToken == null || sessionToken.isEmpty()) {
            return;
        }

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(baseUrlFor(action) + path);
        requestBuilder.tag(Object.class, action);
        requestBuilder.headers(this.httpHeaders);
        requestBuilder.header("X-Sequence-Number", this.nextSequenceNumber());
        requestBuilder.header("X-Authorization", this.sessionToken);

        requestBuilder.method("PUT", body);
        okhttp3.Request request = requestBuilder.build();
        okhttp3.Callback r = callback2;
        if (r == null) {
            r = defaultCallback;
        }
        httpClient.newCall(request).enqueue(r);
    }

    /**
     * The key is stored in serverHost and the header set is rebuilt from scratch. A null or empty
     * key yields the base three headers only, which removes any earlier X-Api-Key.
     */
    public final void setApiKey(String apiKey) {
        serverHost = apiKey;
        okhttp3.Headers.Builder header = new okhttp3.Headers.Builder();
        header.add("Accept", "application/json");
        header.add("Content-Type", "application/json");
        header.add("User-Agent", sessionId);
        if (apiKey != null && !apiKey.isEmpty()) {
            header.add("X-Api-Key", apiKey);
        }
        httpHeaders = header.build();
    }

    /**
     * This goes through the sendRequest override. Even with deviceId and secret set, it is dropped
     * without any callback when sessionToken is null or empty.
     */
    public final void setAvatarId(String emoji, CropResponseHandler responseHandler) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        String path = String.format("/device/%s/set", deviceId);
        JSONObject json = new JSONObject();
        try {
            json.put("avatar_id", emoji);
            json.toString();
            sendRequest(null, path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SET_AVATAR_ID, responseHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * enable is written as a JSON number under "subscribe". A null channel returns before any
     * request without calling listener.onComplete.
     */
    public final void subscribeChannelActivity(String channel, long enable, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (channel == null) {
            return;
        }
        String path = String.format("/device/%s/channel/%s/activity", deviceId, channel);
        JSONObject json = new JSONObject();
        try {
            json.put("subscribe", enable);
            sendPUT(path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_CHANNEL_SETUP, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * password must be non-null, because clearAuthToken calls getBytes on it and catches only
     * NoSuchAlgorithmException. deviceId should already hold its final value, since it is baked
     * into deviceToken here.
     */
    public final void setSecret(String password) {
        secret = password;
        clearAuthToken(password);
    }

    /**
     * A null groupId or emoji returns without a request and without a listener call. Only a
     * missing credential reaches listener.onComplete.
     */
    public final void setGroupAvatarId(String emoji, String groupId, CropResponseHandler callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (groupId == null) {
            return;
        }
        if (emoji == null) {
            return;
        }
        String path = String.format("/device/%s/group/%s", deviceId, groupId);
        JSONObject json = new JSONObject();
        try {
            json.put("avatar_id", emoji);
            sendPUT(path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SET_GROUP_AVATAR_ID, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The request goes out through sendPOST, so no X-Authorization is attached. The device's
     * deviceToken travels in the query, while the push token argument goes in the JSON body under
     * "token".
     */
    public final void requestSnsToken(String token, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        String path = API_SNS_NOTIFY_TOKEN + "?mas_token=" + deviceToken;
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.toString();
            sendPOST(path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_REQUEST_SNS, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This shares the /device/<id>/set endpoint with setAvatarId, setPushToken and the profile
     * updates; only the JSON key and the action tag differ.
     */
    public final void setTermsRevision(String revision, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (revision == null) {
            return;
        }
        String path = String.format("/device/%s/set", deviceId);
        JSONObject json = new JSONObject();
        try {
            json.put("terms_revision", revision);
            json.toString();
            sendRequest(null, path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SET_TERMS_REVISION, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null pushToken is ignored silently. The value is posted under "token" to /device/<id>/set
     * through the sessionToken-gated sendRequest.
     */
    public final void setPushToken(String pushToken, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (pushToken == null) {
            return;
        }
        String path = String.format("/device/%s/set", deviceId);
        JSONObject json = new JSONObject();
        try {
            json.put("token", pushToken);
            json.toString();
            sendRequest(null, path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SET_TOKEN, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking is a PUT with the body "{}" and unblocking is a DELETE on the same path. Each is
     * tagged with its own action, so one handler can tell the two replies apart.
     */
    public final void setUserBlocked(String nick, boolean block, ResponseHandler responseHandler) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (nick == null) {
            return;
        }
        // toLowerCase() uses the device's default locale. That is the locale applied to the nick
        // segment of the path.
        String path = String.format("/device/%s/user/%s/block", deviceId, nick.toLowerCase());
        if (block) {
            JSONObject obj = new JSONObject();

            sendPUT(path, okhttp3.RequestBody.create(obj.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SET_BLOCK, responseHandler);
        } else {
            sendDelete(path, NotificationType.NOTIFICATION_SET_UNBLOCK, responseHandler);
        }
    }

    /**
     * The deviceId and password arguments are used only when this client has no deviceId or secret
     * yet; otherwise the stored ones stay. Unparseable json returns after logging, with no request
     * and no callback.
     */
    public final void updateProfileJson(String json, String deviceId, String password, androidx.core.content.res.ApiCallback callback2) {
        if (this.deviceId == null || this.secret == null) {
            this.deviceId = deviceId;
            setSecret(password);
        }
        String path = String.format("/device/%s/set", this.deviceId);
        JSONObject data;
        try {
            data = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        try {
            // Any "language" key already in the caller's JSON is overwritten by the default
            // locale's tag, for example en_US. The catch means a failure here still lets the
            // update go out.
            data.put("language", Locale.getDefault().toString().replace("-", "_"));
        } catch (Exception e) {
        }
        sendRequest(null, path, okhttp3.RequestBody.create(data.toString(), jsonMediaType()), NotificationType.NOTIFICATION_UPDATE_PROFILE, callback2);
    }

    /**
     * Only non-null, non-empty strings and a non-zero birth become JSON keys, so passing null or
     * "" leaves that field unchanged on the server. The request has no callback of its own.
     */
    public final void updateProfileFields(long birth, String nick, String name, String email, String password, String gender, String deviceId, String secret) {
        if (this.deviceId == null || this.secret == null) {
            this.deviceId = deviceId;
            setSecret(secret);
        }
        String path = String.format("/device/%s/set", this.deviceId);

        JSONObject data = new JSONObject();
        try {
            if (nick != null && !nick.isEmpty()) {
                data.put("nick", nick);
            }
            if (name != null && !name.isEmpty()) {
                data.put("name", name);
            }
            if (email != null && !email.isEmpty()) {
                data.put("email", email);
            }
            if (password != null && !password.isEmpty()) {
                data.put("password", password);
            }
            if (birth != 0) {
                data.put("birth", birth);
            }
            if (gender != null && !gender.isEmpty()) {
                data.put("gender", gender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        try {
            data.put("language", Locale.getDefault().toString().replace("-", "_"));
        } catch (Exception e) {
        }
        // The action is tagged NOTIFICATION_SET_NICK whatever fields were included, so replies to
        // every field update arrive under that one action.
        sendRequest(null, path, okhttp3.RequestBody.create(data.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SET_NICK, null);
    }

    /**
     * Following is a PUT whose body is {"notify":true} when enableNotification is set and {}
     * otherwise. Unfollowing is a DELETE, so enableNotification is ignored when follow is false.
     */
    public final void setUserFollowed(String nick, boolean follow, boolean enableNotification, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (nick == null) {
            return;
        }
        String path = String.format("/device/%s/user/%s/follow", deviceId, nick.toLowerCase());
        if (follow) {
            JSONObject data = new JSONObject();
            if (enableNotification) {
                try {
                    data.put("notify", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            sendPUT(path, okhttp3.RequestBody.create(data.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SET_FOLLOW, callback2);
        } else {
            sendDelete(path, NotificationType.NOTIFICATION_SET_UNFOLLOW, callback2);
        }
    }

    /**
     * The single topic is wrapped in an array, so the body reads {"topics":[topic]}.
     * unsubscribeSnsTopic builds the same shape.
     */
    public final void subscribeSnsTopic(String topic, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        String path = API_SNS_NOTIFY_SUBSCRIBE_TOPIC + "?mas_token=" + deviceToken;
        JSONObject json = new JSONObject();
        JSONArray topics = new JSONArray();
        try {
            topics.put(topic);
            json.put("topics", topics);
            json.toString();
            sendPOST(path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_REQUEST_SNS, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The counterpart of subscribeSnsTopic. */
    public final void unsubscribeSnsTopic(String topic, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        // This path is written inline rather than through a constant like its counterpart's. It
        // still takes the same mas_token query value.
        String path = "/sns/topic/unsubscribe?mas_token=" + deviceToken;
        JSONObject json = new JSONObject();
        JSONArray topics = new JSONArray();
        try {
            topics.put(topic);
            json.put("topics", topics);
            sendPOST(path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_REQUEST_SNS, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads go to /device/<id>/file as multipart form data on a dedicated client with longer
     * timeouts. responseHandler receives either the reply or a local failure, and callback2, when
     * given, is fed upload progress.
     */
    public final void uploadFile(File file_source, String type, long duration, boolean recorded, boolean permanent, boolean avatar, okhttp3.Callback responseHandler, HttpTransferCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        String path = String.format("/device/%s/file", deviceId);
        // An empty type is guessed from the file extension. For example, "a b.png" is URL-encoded
        // to "a+b.png", and the file name map resolves ".png" to image/png. Any exception while
        // guessing is swallowed and leaves type unset.
        if (type == null || type.isEmpty()) {
            try {
                final String encodeFile = URLEncoder.encode(file_source.getPath(), StandardCharsets.UTF_8.name());
                type = URLConnection.getFileNameMap().getContentTypeFor("file://" + encodeFile);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // When no MIME type is found, the handler's onFailure is invoked directly with a Call that
        // is built but never executed. responseHandler must therefore be non-null on this path.
        if (type == null || type.isEmpty()) {
            okhttp3.Request.Builder failedBuilder = new okhttp3.Request.Builder();
            failedBuilder.url(baseUrlFor(NotificationType.NOTIFICATION_UPLOAD_FILE) + path);
            failedBuilder.tag(Object.class, NotificationType.NOTIFICATION_UPLOAD_FILE);
            responseHandler.onFailure(httpClient.newCall(failedBuilder.build()), new IOException("Unknown mime type"));
            return;
        }
        final okhttp3.MultipartBody.Builder multipartBuilder = new okhttp3.MultipartBody.Builder();
        multipartBuilder.setType(okhttp3.MultipartBody.FORM);
        // Zero or negative durations are omitted. Locale.ENGLISH keeps the digits ASCII, so 90 is
        // sent as "90".
        if (duration > 0) {
            multipartBuilder.addFormDataPart("duration", String.format(Locale.ENGLISH, "%d", duration));
        }
        if (permanent) {
            multipartBuilder.addFormDataPart("permanent", "true");
        }
        if (avatar) {
            multipartBuilder.addFormDataPart("avatar", "true");
        }
        if (recorded) {
            multipartBuilder.addFormDataPart("recordered", "true");
        }
        // Strip accents and other non-ASCII characters from the uploaded file name
        String name = Normalizer.normalize(file_source.getName(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
        // The part's file name is the ASCII-only name. For example, "café.jpg" decomposes under
        // NFD to "cafe" plus a combining accent and ends up as "cafe.jpg", while a name made
        // entirely of non-ASCII letters keeps only its ".jpg".
        final okhttp3.MultipartBody.Part part = okhttp3.MultipartBody.Part.createFormData("file", name, okhttp3.RequestBody.create(file_source, okhttp3.MediaType.get(type)));
        multipartBuilder.addPart(part);
        final okhttp3.MultipartBody requestBody = multipartBuilder.build();

        final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        final NotificationType action = NotificationType.NOTIFICATION_UPLOAD_FILE;

        // Headers are set one by one instead of copying httpHeaders. That means no X-Api-Key and
        // no JSON Content-Type are sent, and the multipart body supplies its own content type with
        // the boundary.
        requestBuilder.url(baseUrlFor(action) + path);
        requestBuilder.tag(Object.class, action);
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("User-Agent", sessionId);
        requestBuilder.header("X-Sequence-Number", this.nextSequenceNumber());
        requestBuilder.header("X-Authorization", this.sessionToken);
        // When a progress callback is given, the multipart body is wrapped so the wrapper can
        // report bytes to callback2 while delegating the actual content.
        if (callback2 != null) {
            final ProgressRequestBody progressRequestBody = new ProgressRequestBody();
            progressRequestBody.delegate = requestBody;
            progressRequestBody.progressListener = callback2;
            requestBuilder.post(progressRequestBody);
        } else {
            requestBuilder.post(requestBody);
        }
        final okhttp3.Request request = requestBuilder.build();

        // A fresh client is derived for each upload, sharing httpClient's pool and dispatcher. It
        // waits up to 120 s to connect and 240 s for each read or write, and retries on connection
        // failure.
        final okhttp3.OkHttpClient.Builder clientBuilder = httpClient.newBuilder();
        clientBuilder.connectTimeout(120, TimeUnit.SECONDS);
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.readTimeout(240, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(240, TimeUnit.SECONDS);
        final okhttp3.OkHttpClient uploadClient = clientBuilder.build();
        uploadClient.newCall(request).enqueue(responseHandler);
    }

    /**
     * Asks the server to send the nick's password to its owner; it needs no session. The reply goes
     * to defaultCallback as a NOTIFICATION_RECOVER_PASSWORD event. The path follows "/nick/": the
     * tree names no endpoint for this.
     */
    public final void recoverPassword(String nick) {
        String path = "/nick/" + nick + "/password";
        JSONObject json = new JSONObject();
        try {
            json.put("nick", nick);
            sendPOST(path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_RECOVER_PASSWORD, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This is a GET with no credential check and no X-Authorization, so it works before login. The
     * default callback is not substituted, so responseHandler is required.
     */
    public final void verifyNick(String nick, ResponseHandler responseHandler) {
        String path = "/nick/" + nick;
        try {
            // URLEncoder encodes spaces as "+", which is form encoding, so they are turned into
            // %20 for a path segment; "john doe" becomes "/nick/john%20doe". UTF-8 is always
            // supported, so the raw-nick fallback above stays in place only if encoding throws.
            path = "/nick/" + URLEncoder.encode(nick, StandardCharsets.UTF_8.name()).replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        NotificationType action = NotificationType.NOTIFICATION_VERIFY_NICK;
        requestBuilder.url(baseUrlFor(action) + path);
        requestBuilder.tag(Object.class, action);
        requestBuilder.headers(this.httpHeaders);
        requestBuilder.header("X-Sequence-Number", this.nextSequenceNumber());
        okhttp3.Request request = requestBuilder.build();
        httpClient.newCall(request).enqueue(responseHandler);
    }

    @Override
    public final String baseUrlFor(NotificationType action) {
        // Both branches return ChatController.instance.config.apiBaseUrl. Every URL is that base
        // followed by the path, and ChatController.instance must be set before any request is
        // built.
        if (54 == action.ordinal()) {
            ChatController instance = ChatController.instance;
            int port = SettingsStore.DEFAULT_SERVER_PORT;
            return instance.config.apiBaseUrl;
        }

        ChatController instance2 = ChatController.instance;
        int port2 = SettingsStore.DEFAULT_SERVER_PORT;
        return instance2.config.apiBaseUrl;
    }

    @Override
    public final void sendRequest(String reqId, String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            return;
        }
        if (sessionToken != null && !sessionToken.isEmpty()) {
            super.sendRequest(reqId, path, body, action, callback2);
        }
    }

    // The same requests under the names other callers use.

    public final void validate(String nick, ResponseHandler responseHandler) {
        verifyNick(nick, responseHandler);
    }

    public final void verifyInput(String nick, ResponseHandler responseHandler) {
        verifyNick(nick, responseHandler);
    }

    public final void requestUser(String nick, androidx.core.content.res.ApiCallback callback2) {
        getUserProfile(nick, callback2);
    }

    public final void requestUserInfo(String nick, androidx.core.content.res.ApiCallback callback2) {
        getUserProfile(nick, callback2);
    }

    public final void loadUser(String nick, androidx.core.content.res.ApiCallback callback2) {
        getUserProfile(nick, callback2);
    }

    public final void loadUserDetails(String nick, androidx.core.content.res.ApiCallback callback2) {
        getUserProfile(nick, callback2);
    }

    public final void loadGroup(String groupId, boolean loadMembers, androidx.core.content.res.ApiCallback callback2) {
        getGroupProfile(groupId, loadMembers, callback2);
    }

    /** The profile of the group with its members, as the user nick sees it. */
    public final void requestGroup(String groupId, String nick, androidx.core.content.res.ApiCallback callback2) {
        // The nick argument is not used. The group is always loaded with its members through the
        // ?profile=true form.
        getGroupProfile(groupId, true, callback2);
    }

    /** The group is deleted for the member: the member leaves it. */
    public final void deleteGroup(String groupId, String member, androidx.core.content.res.ApiCallback callback2) {
        // Sends DELETE /device/<id>/group/<groupId>/member/<member>, with the member id as given.
        removeGroupMember(groupId, member, callback2);
    }

    public final void leaveGroup(String groupId, androidx.core.content.res.ApiCallback callback2) {
        // Sends DELETE /device/<id>/group/<groupId>, the same request as removeGroup.
        removeGroup(groupId, callback2);
    }

    /** The group passes to the member: the member becomes its admin. */
    public final void transferGroup(String groupId, String member, androidx.core.content.res.ApiCallback callback2) {
        // This sets both "owner" and "admin" to true for the member, with the member id
        // lowercased.
        setGroupMemberAdmin(groupId, member, callback2);
    }

    public final void clearGroup(String groupId) {
        // Sends DELETE /device/<id>/message/?withGroup=<groupId>, without a callback, so the reply
        // goes to defaultCallback.
        confirmGroupMessages(groupId);
    }

    /** Invites the users to the channel: the share message. */
    public final void inviteUsers(ArrayList<String> users, String channel, String password, String topic, long sent, androidx.core.content.res.ApiCallback callback2) {
        // The message type sent is "share", with channel, password and topic mapped as in
        // shareMessage, and sent placed under "sent".
        shareMessage(users, channel, password, topic, sent, callback2);
    }

    public final void rejectCall(ArrayList<String> users, boolean knownCaller) {
        // knownCaller has no effect. The cancel always goes to the individual "targets" list,
        // never to "target_group".
        cancelInvite(users, false);
    }

    public final void setAutoDownload(String nick, boolean follow, boolean enableNotification, androidx.core.content.res.ApiCallback callback2) {
        setUserFollowed(nick, follow, enableNotification, callback2);
    }

    public final void post(String reqId, String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        sendRequest(reqId, path, body, action, callback2);
    }

    public final void sendCreateRequest(String reqId, String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        sendRequest(reqId, path, body, action, callback2);
    }

    public final void postRequest(String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        sendPOST(path, body, action, callback2);
    }

    public final void sendPost(String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        sendPOST(path, body, action, callback2);
    }

    public final void sendUpdateRequest(String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        sendPUT(path, body, action, callback2);
    }

    public final String get(String path, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        // This and the following three aliases all produce an unauthenticated GET and return its
        // sequence number.
        return sendGETUnauthorized(path, action, callback2);
    }

    public final String getRequest(String path, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        return sendGETUnauthorized(path, action, callback2);
    }

    public final String sendPlain(String path, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        return sendGETUnauthorized(path, action, callback2);
    }

    public final String sendGet(String path, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        return sendGETUnauthorized(path, action, callback2);
    }

    /** Tries the device login again, with the credentials already set. */
    public final void retry() {
        // This is a no-op when deviceId or secret is null, because loginDevice returns on a null
        // argument. Otherwise it reissues the GET of /device/<id>.
        loginDevice(deviceId, secret);
    }

    /** An authorized GET of path: sendPOSTAuthorized under the name the DataStore callers use. */
    public final String sendAuthorized(String path, NotificationType action, okhttp3.Callback responseHandler) {
        // The result is "" when credentials are missing, so callers can detect that nothing was
        // sent.
        return sendPOSTAuthorized(path, action, responseHandler);
    }

    /** An authorized GET of path: sendPOSTAuthorized under the name the ApiClient callers use. */
    public final String request(String path, NotificationType action, okhttp3.Callback responseHandler) {
        return sendPOSTAuthorized(path, action, responseHandler);
    }

    /** sendPUT under the name the RequestClient callers use. */
    public final void sendPut(String path, okhttp3.RequestBody body, NotificationType action, androidx.core.content.res.ApiCallback callback2) {
        sendPUT(path, body, action, callback2);
    }

    /** The registration confirmation sends the account fields: updateProfileFields. */
    public final void sendRegistrationConfirmation(long birth, String nick, String name, String email, String password, String gender, String deviceId, String secret) {
        updateProfileFields(birth, nick, name, email, password, gender, deviceId, secret);
    }

    // Derives the authorization header and the mas token from the SHA-1 of the secret
    @Override
    public final void clearAuthToken(String secret) {
        try {
            // getBytes uses the platform default charset, and SHA-1 always yields 20 bytes, so the
            // hex string is 40 characters long.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(secret.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte format : digest) {
                // %02x on a byte prints its unsigned value with zero padding: -1 prints as "ff"
                // and 10 as "0a". That keeps the string at exactly two characters per byte.
                hexString.append(String.format("%02x", format));
            }
            // The uppercased hex ends up in two places. sessionToken becomes "SHA1 " followed by
            // it and is sent as X-Authorization; deviceToken becomes "sha1:", the current
            // deviceId, ":" and the same hex, and is used as mas_token and mirrored into token.
            sessionToken = String.format("SHA1 %s", hexString.toString().toUpperCase());
            // deviceId is read now. If it is still null, String.format writes the text "null" into
            // deviceToken, and that token stays wrong until setSecret runs again.
            deviceToken = String.format("sha1:%s:%s", deviceId, hexString.toString().toUpperCase());
            token = deviceToken;
        } catch (NoSuchAlgorithmException ignored) {
        }
    }

    /**
     * groupId is null-checked, but accountId is lowercased directly and so must be non-null. The
     * member gets {"owner":true,"admin":true} in one PUT.
     */
    public final void setGroupMemberAdmin(final String groupId, final String accountId, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            this.listener.onComplete();
            return;
        }
        if (groupId == null) {
            return;
        }
        String path = String.format("/device/%s/group/%s/member/%s", deviceId, groupId, accountId.toLowerCase());
        JSONObject root = new JSONObject();
        try {
            root.put("owner", true);
            root.put("admin", true);
            sendPUT(path, okhttp3.RequestBody.create(root.toString(), jsonMediaType()), NotificationType.NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids are posted in chunks of 100 through postConfirmation. A missing deviceId or secret
     * reaches listener.onComplete, while an empty list sends nothing and calls no one.
     */
    public final void confirmMessageBatch(ArrayList list, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId != null) {
            if (secret != null) {
                String path = String.format("/device/%s/message/confirm", deviceId);
                JSONArray batch = new JSONArray();
                // Confirmations are sent in chunks of 100 ids
                int batchCount = 1;
                for (int i = 0; i < list.size(); i++) {
                    batch.put(list.get(i));
                    // The test fires after the 100th, 200th, ... id. With 250 ids there are posts
                    // at i = 99 and i = 199, then the leftover 50 go out after the loop.
                    if (i + 1 >= batchCount * 100) {
                        okhttp3.RequestBody body = okhttp3.RequestBody.create(batch.toString(), jsonMediaType());
                        batch.toString();
                        postConfirmation(path, body, callback2);
                        batch = new JSONArray();
                        batchCount++;
                    }
                }
                // The leftover is sent only if non-empty. With exactly 200 ids the loop has
                // already sent both chunks and no third, empty post is made.
                if (batch.length() > 0) {
                    okhttp3.RequestBody body = okhttp3.RequestBody.create(batch.toString(), jsonMediaType());
                    batch.toString();
                    postConfirmation(path, body, callback2);
                    return;
                }
                return;
            }
        }
        listener.onComplete();
    }

    /**
     * There is no credential check; the post goes through sendPOST without X-Authorization. An
     * ephemeral invite sends "ephemeral":true instead of a channel, and start_at or end_at appear
     * only when positive.
     */
    public final void sendInvite(Invite invite, androidx.core.content.res.ApiCallback callback2) {
        JSONObject root = new JSONObject();
        try {
            root.put("type", invite.type.name().toLowerCase());
            if (invite.ephemeral) {
                root.put("ephemeral", true);
            } else {
                root.put("channel", invite.channel);
            }
            if (invite.startAt > 0) {
                root.put("start_at", invite.startAt);
            }
            if (invite.endAt > 0) {
                root.put("end_at", invite.endAt);
            }
            sendPOST("/mas/invite", okhttp3.RequestBody.create(root.toString(), jsonMediaType()), NotificationType.NOTIFICATION_FINISH_METAVERSE_SESSION, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty groupId deletes without the withGroup filter, which targets all of the
     * device's messages. The reply goes to defaultCallback.
     */
    public final void confirmGroupMessages(String groupId) {
        if (deviceId != null) {
            if (secret != null) {
                String path = String.format("/device/%s/message/", deviceId);
                if (groupId != null && !groupId.isEmpty()) {
                    path = String.format("%s?withGroup=%s", path, groupId);
                }
                sendDelete(path, NotificationType.NOTIFICATION_CONFIRM_MESSAGES, null);
                return;
            }
        }
        listener.onComplete();
    }

    /**
     * ful must be a full URL. It is requested as a GET on pollClient with only the sequence
     * header: no base headers and no X-Authorization. A null ful does nothing.
     */
    public final void downloadFile(String ful, okhttp3.Callback responseHandler) {
        if (ful != null) {
            okhttp3.Request.Builder requestBuilder;
            okhttp3.Request req;
            NotificationType action = NotificationType.NOTIFICATION_DOWNLOAD_FILE;
            try {
                int port = SettingsStore.DEFAULT_SERVER_PORT;
                requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url(ful);
                requestBuilder.tag(Object.class, action);
                requestBuilder.header("X-Sequence-Number", this.nextSequenceNumber());
                req = requestBuilder.build();
                pollClient.newCall(req).enqueue(responseHandler);
            } catch(Exception e) {
                // Request.Builder.url throws IllegalArgumentException for a malformed URL. That is
                // reported to the handler through an unexecuted Call on the base URL, wrapped in
                // an IOException.
                if (responseHandler != null) {
                    okhttp3.Request.Builder failedBuilder = new okhttp3.Request.Builder();
                    failedBuilder.url(baseUrlFor(action));
                    failedBuilder.tag(Object.class, action);
                    responseHandler.onFailure(pollClient.newCall(failedBuilder.build()), new IOException(e));
                }
            }
        }
    }

    /**
     * path must already contain a query string, because "&mas_token=" is appended rather than "?".
     * The request is an authorized GET.
     */
    public final void getChannelMessages(String path, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (path == null || path.isEmpty()) {
            return;
        }
        path = path + "&mas_token=" + deviceToken;
        sendPOSTAuthorized(path, NotificationType.NOTIFICATION_GET_CHANNEL_MESSAGES, callback2);
    }

    public final void getGroupProfile(String groupId, boolean loadMembers, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId != null) {
            if (secret != null) {
                if (groupId == null) {
                    return;
                }
                String path = String.format("/device/%s/group/%s", deviceId, groupId);
                NotificationType action = NotificationType.NOTIFICATION_GET_GROUP_BASIC_PROFILE;

                // With members, the path gains ?profile=true and the action switches to
                // NOTIFICATION_GET_GROUP_PROFILE, so handlers receive the basic and the full
                // profile under different tags.
                if (loadMembers) {
                    path = path + "?profile=true";
                    action = NotificationType.NOTIFICATION_GET_GROUP_PROFILE;
                }

                sendPOSTAuthorized(path, action, callback2);
                return;
            }
        }

        listener.onComplete();
    }

    /**
     * The nick is lowercased into /device/<id>/user/<nick>. The reply is tagged
     * NOTIFICATION_GET_USER_BASIC_PROFILE.
     */
    public final void getUserProfile(String nick, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (nick == null) {
            return;
        }
        String path = String.format("/device/%s/user/%s", deviceId, nick.toLowerCase());
        sendPOSTAuthorized(path, NotificationType.NOTIFICATION_GET_USER_BASIC_PROFILE, callback2);
    }

    /**
     * The arguments replace nothing when credentials already exist; they only fill an empty slot.
     * The login is an authorized GET whose reply always goes to defaultCallback.
     */
    public final void loginDevice(String deviceId, String password) {
        if (deviceId == null) {
            return;
        }
        if (password == null) {
            return;
        }
        if (this.deviceId == null || this.secret == null) {
            this.deviceId = deviceId;
            setSecret(password);
        }
        // mcc and mnc are always sent as 0. Locale.ENGLISH keeps the digits ASCII.
        String path = String.format(Locale.ENGLISH, "/device/%s?mcc=%d&mnc=%d", this.deviceId, 0, 0);
        NotificationType action = NotificationType.NOTIFICATION_GET_USER_INFO;
        sendPOSTAuthorized(path, action, defaultCallback);
    }

    /**
     * This sends a "call" message to /device/<id>/message through the sessionToken-gated
     * sendRequest, with no callback. A null list or invite returns without a listener call.
     */
    public final void inviteUsers(ArrayList<String> list, boolean enable, long sent, String invite, String password, String nick, boolean video, long permissions) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (list == null) {
            return;
        }
        if (invite == null) {
            return;
        }
        final String path = String.format("/device/%s/message", new Object[]{deviceId});
        // The decimal text of sent, for example 1700 becoming "1700", is handed to sendRequest as
        // the reqId. The body's own "sent" key takes permissions instead.
        final String reqId = String.format(Locale.ENGLISH, "%d", sent);
        final JSONObject options = new JSONObject();
        try {
            JSONArray set = new JSONArray();
            for (String target : list) {
                set.put(target);
            }
            options.put("type", "call");
            options.put("sent", permissions);
            options.put("channel", invite);
            if (password != null) {
                options.put("password", password);
            }
            options.put("topic", nick);
            if (enable) {
                // With enable set, only the first target is sent as "target_group". For an empty
                // list JSONArray.get(0) throws JSONException, which is caught and logged, and no
                // request is made.
                options.put("target_group", set.get(0));
            } else {
                options.put("targets", set);
            }
            // The audio_only flag is added when video is true and omitted otherwise.
            if (video) {
                options.put("audio_only", true);
            }
            options.put("no_confirm", true);
            sendRequest(reqId, path, okhttp3.RequestBody.create(options.toString(), jsonMediaType()), NotificationType.NOTIFICATION_INVITE_USERS, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a "share" message: bridge becomes "channel", client the optional "password", ip the
     * "topic" and connected the "sent". All of list goes under "targets".
     */
    public final void shareMessage(ArrayList<String> list, String bridge, String client, String ip, long connected, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (bridge == null) {
            return;
        }
        final String path = String.format("/device/%s/message", new Object[]{deviceId});
        final JSONObject options = new JSONObject();
        try {
            JSONArray set = new JSONArray();
            for (String target : list) {
                set.put(target);
            }
            options.put("type", "share");
            options.put("sent", connected);
            options.put("channel", bridge);
            if (client != null) {
                options.put("password", client);
            }
            options.put("topic", ip);
            options.put("targets", set);
            options.put("no_confirm", true);
            sendRequest(null, path, okhttp3.RequestBody.create(options.toString(), jsonMediaType()), NotificationType.NOTIFICATION_INVITE_USERS, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This registration call needs no session. It posts nick, password and, when non-empty,
     * referrer as "realm" to /device/ without X-Authorization, tagged NOTIFICATION_REG_ACTIVATE.
     */
    public final void activateRegistration(String nick, String password, String referrer, final AccountReconnectCallback success) {
        final JSONObject inviteObject = new JSONObject();
        try {
            inviteObject.put("nick", nick);
            inviteObject.put("password", password);
            if (referrer != null && !referrer.isEmpty()) {
                inviteObject.put("realm", referrer);
            }
            sendPOST("/device/", okhttp3.RequestBody.create(inviteObject.toString(), jsonMediaType()), NotificationType.NOTIFICATION_REG_ACTIVATE, success);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * message is nested as a JSON object under "message" next to "topic". The post carries
     * mas_token rather than X-Authorization.
     */
    public final void notifyTopic(ResultCallback callback2, String topic, JSONObject message) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        String path = API_SNS_NOTIFY_NOTIFY_TOPIC + "?mas_token=" + deviceToken;
        JSONObject json = new JSONObject();
        try {
            json.put("topic", topic);
            json.put("message", message);
            json.toString();
            sendPOST(path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_REQUEST_SNS, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null groupId returns without a listener call. Missing credentials call
     * listener.onComplete.
     */
    public final void removeGroup(String groupId, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId != null) {
            if (secret != null) {
                if (groupId == null) {
                    return;
                }
                String path = String.format("/device/%s/group/%s", deviceId, groupId);
                sendDelete(path, NotificationType.NOTIFICATION_REMOVE_GROUP, callback2);
                return;
            }
        }
        listener.onComplete();
    }

    /**
     * If either id is null the method returns silently. Only missing credentials reach
     * listener.onComplete.
     */
    public final void removeGroupMember(String entry, String member, androidx.core.content.res.ApiCallback callback2) {
        if (deviceId != null) {
            if (secret != null) {
                if (entry != null && member != null) {
                    String path = String.format("/device/%s/group/%s/member/%s", deviceId, entry, member);
                    sendDelete(path, NotificationType.NOTIFICATION_REMOVE_GROUP_MEMBER, callback2);
                    return;
                }
                return;
            }
        }
        listener.onComplete();
    }

    /**
     * Posts {"all":false,"account":false} to /device/<id>/unregister through the
     * sessionToken-gated sendRequest, with no callback of its own.
     */
    public final void unregister() {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        String path = String.format("/device/%s/unregister", deviceId);
        JSONObject params = new JSONObject();
        try {
            params.put("all", false);
            params.put("account", false);
            sendRequest(null, path, okhttp3.RequestBody.create(params.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SET_UNREGISTER, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With z set, only the first id goes under "target_group". An empty list then throws inside
     * JSONArray.get and nothing is sent; otherwise the whole list goes under "targets".
     */
    public final void cancelInvite(ArrayList<String> list, boolean z) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (list == null) {
            return;
        }
        final String path = String.format("/device/%s/message", new Object[]{deviceId});
        final JSONObject options = new JSONObject();
        try {
            JSONArray set = new JSONArray();
            for (String target : list) {
                set.put(target);
            }
            options.put("type", "cancel");
            if (z) {
                options.put("target_group", set.get(0));
            } else {
                options.put("targets", set);
            }
            options.put("no_confirm", true);
            sendRequest(null, path, okhttp3.RequestBody.create(options.toString(), jsonMediaType()), NotificationType.NOTIFICATION_INVITE_USERS, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chat messages use chatClient directly, bypassing sendRequest. callback2 is passed to enqueue
     * without a defaultCallback fallback.
     */
    public final void sendChatMessage(androidx.core.content.res.ApiCallback callback2, String reqId, JSONObject body) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        if (body == null) {
            return;
        }
        String path = String.format("/device/%s/message", deviceId);

        okhttp3.RequestBody requestBody = okhttp3.RequestBody.create(body.toString(), jsonMediaType());
        // Only a null sessionToken stops the send here. An empty token is still sent as the header
        // value.
        String token = sessionToken;
        if (token == null)
            return;

        // A caller-supplied reqId becomes the X-Sequence-Number, so a retried message can keep its
        // original number. A null reqId draws a new one.
        if (reqId == null)
            reqId = nextSequenceNumber();

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        NotificationType action = NotificationType.NOTIFICATION_CHAT;
        requestBuilder.url(baseUrlFor(action) + path);
        requestBuilder.tag(Object.class, action);
        requestBuilder.headers(httpHeaders);
        requestBuilder.header("X-Sequence-Number", reqId);
        requestBuilder.header("X-Authorization", token);
        requestBuilder.post(requestBody);
        okhttp3.Request request = requestBuilder.build();
        chatClient.newCall(request).enqueue(callback2);
    }

    /**
     * Arguments map to JSON keys as the code stands: rand goes to "text", text to "services",
     * source to "srv", sent to "req_id" and roomId to "room". The request carries mas_token rather
     * than X-Authorization.
     */
    public final void sendRoomMessage(String rand, long sent, String roomId, String source, String text, EventHandler callback2) {
        if (deviceId == null || secret == null) {
            listener.onComplete();
            return;
        }
        String path = API_V2_MESSAGE_ROOM + "?mas_token=" + deviceToken;

        JSONObject json = new JSONObject();
        try {
            json.put("req_id", sent);
            json.put("room", roomId);
            json.put("text", rand);
            json.put("services", text);
            json.put("srv", source);
            sendPOST(path, okhttp3.RequestBody.create(json.toString(), jsonMediaType()), NotificationType.NOTIFICATION_SEND_ROOM_MESSAGE, callback2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by confirmMessageBatch for each chunk, this sends on defaultClient with
     * X-Authorization. A null sessionToken drops the chunk without a callback.
     */
    public final void postConfirmation(String path, okhttp3.RequestBody body, androidx.core.content.res.ApiCallback callback2) {
        String token = sessionToken;
        if (token == null)
            return;

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        NotificationType action = NotificationType.NOTIFICATION_CONFIRM_MESSAGES;
        requestBuilder.url(baseUrlFor(action) + path);
        requestBuilder.tag(Object.class, action);
        requestBuilder.headers(httpHeaders);
        requestBuilder.header("X-Sequence-Number", nextSequenceNumber());
        requestBuilder.header("X-Authorization", token); //set auth_token
        requestBuilder.post(body);
        okhttp3.Request request = requestBuilder.build();
        defaultClient.newCall(request).enqueue(callback2);
    }
}
