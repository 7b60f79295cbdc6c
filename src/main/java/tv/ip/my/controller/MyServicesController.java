/*
 * Client for a device-centred JSON HTTP API, built on OkHttp and on the base controller's send
 * helpers. Most public methods first check the stored device id and password, then build a path
 * under /device/{id}/ and a small JSON body, and hand both to a send helper with a
 * NotificationType tag; replies go to the caller's listener or to the shared mResponseListener.
 * Credentials come from setDeviceId and then setDevicePassword; the second hashes the password
 * into the auth header and masToken, and that hash reads the id at that moment. The overridden
 * send helpers drop a request without any callback when credentials or the header are missing.
 * Registration, terms, nick checks, uploads, chat, confirmations and media downloads build their
 * own requests, some with dedicated clients.
 */
package tv.ip.my.controller;

import tv.ip.my.util.NotificationType;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.my.util.ProgressRequestBody;

/**
 * Holds the device credentials and four OkHttp clients; all of them are shared by every request
 * method, so changing a field affects every later call.
 */
public class MyServicesController extends HttpBaseController {
    public static final String TAG = "MyServicesController";

    /**
     * Used only by sendConfirm; it copies mHttpClient but sets 60-second connect, read and write
     * timeouts.
     */
    private OkHttpClient mHttpClientConfirm;
    /**
     * Used only by downloadMedia; it has its own connection pool, so download sockets are kept
     * apart from API sockets.
     */
    private OkHttpClient mHttpClientMediaDownload;
    /**
     * Used only by sendChatMessage; it is built from mHttpClient with no changes, so it keeps the
     * same settings, connection pool and dispatcher while being a separate instance.
     */
    private OkHttpClient mHttpClientMessage;

    /**
     * Inserted into almost every request path and into masToken; while it is null, the
     * authenticated methods call onMissingAuthentication or return without sending.
     */
    protected String mDeviceId;
    /**
     * Kept as given; requests only ever carry its SHA-1 digest, computed in
     * setAuthorizationHeader.
     */
    protected String mDevicePassword;

    /**
     * super(context) must run first, because mHttpClient comes from the base class and every
     * derived client below copies it.
     */
    public MyServicesController(
            Context context, ServiceNotificationListener notificationListener, String appName, String appVersion, String httpServerURL) {
        super(context);
        // For example, appName "App", appVersion "2.1" on SDK 30 gives "App/2.1 (Android/30)";
        // Locale.ENGLISH keeps the number in ASCII digits.
        mUserAgent = String.format(Locale.ENGLISH, "%s/%s (Android/%d)", appName, appVersion, Build.VERSION.SDK_INT);

        // Default headers for JSON calls, applied with headers(mHeaders) in getTerms, verifyNick,
        // sendChatMessage and sendConfirm; uploadFile sets its headers one by one so that no JSON
        // Content-Type is sent with its multipart body.
        mHeaders = new Headers.Builder()
                .add("Accept", "application/json")
                .add("Content-Type", "application/json")
                .add("User-Agent", mUserAgent)
                .build();

        mHttpServer = httpServerURL;
        mNotificationListener = notificationListener;

        // newBuilder keeps mHttpClient's connection pool and dispatcher unless they are
        // overridden, so this client changes only its timeouts.
        mHttpClientConfirm = mHttpClient.newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // ConnectionPool(10, 5, MINUTES) keeps up to 10 idle connections, each for up to 5
        // minutes; this is the only client here with a pool of its own.
        mHttpClientMediaDownload = mHttpClient.newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                .build();

        mHttpClientMessage = mHttpClient.newBuilder()
                .build();
    }

    /**
     * Empties every entry in mHttpClient's response cache; an IOException is printed and not
     * passed on.
     */
    public void clearCache() {
        try {
            mHttpClient.cache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes idle connections in every client's pool on a one-off background thread and returns at
     * once, before the eviction has run.
     */
    public void restartConnectionPool(){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute( new Runnable() {
            @Override
            public void run() {
                Log.d("OKHTTP","restartConnectionPool()");

                // The confirm and message clients share mHttpClient's pool through newBuilder, so
                // the media download pool is the only separate one that the later calls reach.
                mHttpClient.connectionPool().evictAll();
                mHttpClientConfirm.connectionPool().evictAll();
                mHttpClientMediaDownload.connectionPool().evictAll();
                mHttpClientMessage.connectionPool().evictAll();
            }
        });
        // shutdown() still lets the submitted task finish; it only stops new tasks, so the thread
        // ends once eviction is done.
        executor.shutdown();
    }

    /**
     * Call this before setDevicePassword: the password setter builds masToken from the id it finds
     * in mDeviceId at that moment.
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * Stores the password and at once recomputes auth and masToken from it; a null password makes
     * setAuthorizationHeader throw when it calls getBytes.
     */
    public void setDevicePassword(String devicePassword) {
        mDevicePassword = devicePassword;
        setAuthorizationHeader(mDevicePassword);
    }

    /**
     * Chooses the base URL for each request by its tag: uploads ask AppController for the server
     * with the argument pair (false, true), and every other tag uses (true, false).
     */
    @Override
    protected String getHttpServer(NotificationType notificationType) {
        switch (notificationType) {
            case NOTIFICATION_UPLOAD_FILE:
                return AppController.getInstance().getMasServer(false, true);

            default:
                return AppController.getInstance().getMasServer(true, false);
        }
    }

    /**
     * Writes mHttpServer. The requests built in this class take their URL from getHttpServer,
     * which does not read this field.
     */
    public void setMasServer(String httpServer) {
        mHttpServer = httpServer;
    }

    /**
     * Uploads a file as a multipart form POST to /device/{id}/file. Optional form fields are added
     * only when set, the MIME type is inferred from the file name when it is missing, and the
     * request runs on a per-call client with longer timeouts.
     */
    public void uploadFile(File file, String mimeType, long duration, boolean recordered, boolean permanent, boolean avatar, Callback callback, ProgressRequestBody.Listener progressListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/file", mDeviceId);
        // A null callback falls back to the shared mResponseListener, so every exit below, the
        // failure path included, reports to exactly one callback.
        Callback responseCallback = (callback != null ?  callback : mResponseListener);
        Log.d("MIMETYPELOG", "uploadFile: mimeType: "+mimeType);
        // Fallback lookup by file extension through the JDK's file name map; any exception is
        // logged, and mimeType stays as it was.
        if (mimeType == null || mimeType.isEmpty()) {
            try {
                // URL-encoding keeps the dot before the extension. For example, "/sdcard/a b.jpg"
                // becomes "%2Fsdcard%2Fa+b.jpg", and "jpg" is still found at the end.
                String fPath = URLEncoder.encode(file.getPath());
                mimeType = URLConnection.getFileNameMap().getContentTypeFor("file://" + fPath);
                Log.d("MIMETYPELOG", "uploadFile: mimeType by File: "+mimeType);
            } catch (Exception e) {
                Log.d("MIMETYPELOG",e.getMessage());
            }
        }


        // With no type, the upload is refused at once: a Call is built only to carry the URL and
        // tag to onFailure, and it is never executed, so no request reaches the network.
        if(mimeType == null || mimeType.isEmpty()) {
            Log.d("MIMETYPELOG", "uploadFile: mimeType NULL");
            responseCallback.onFailure(mHttpClient.newCall(new Request.Builder().url(getHttpServer(NotificationType.NOTIFICATION_UPLOAD_FILE) + path).tag(NotificationType.NOTIFICATION_UPLOAD_FILE).build()), new IOException("Unknown mime type"));
            return;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // Zero or a negative duration leaves the field out; otherwise it is sent in plain decimal,
        // so 1500 becomes "1500".
        if (duration > 0) {
            builder.addFormDataPart("duration", String.format(Locale.ENGLISH, "%d", duration));
        }

        // Each boolean flag is sent only as "true"; a false flag adds no form field at all,
        // instead of sending "false".
        if (permanent) {
            builder.addFormDataPart("permanent", "true");
        }

        if (avatar) {
            builder.addFormDataPart("avatar", "true");
        }

        if (recordered) {
            builder.addFormDataPart("recordered", "true");
        }

        // The file part takes its file name from the File; OkHttp reads the file's bytes only when
        // the body is written.
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));

        MultipartBody requestBody = builder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(getHttpServer(NotificationType.NOTIFICATION_UPLOAD_FILE) + path);
        requestBuilder.tag(NotificationType.NOTIFICATION_UPLOAD_FILE);
        // header() replaces any value set earlier. No Content-Type header is set, so OkHttp sends
        // the multipart body's own type with its boundary.
        requestBuilder.header("Accept", "application/json");
        requestBuilder.header("User-Agent", mUserAgent);
        // Each upload draws a new sequence number from the base class, in the same way as the JSON
        // calls.
        requestBuilder.header("X-Sequence-Number", getNextSequence());
        requestBuilder.header("X-Authorization", getAuthorizationHeader());
        // Wrapping the body reports the upload's progress to the listener; with no listener, the
        // plain multipart body is posted.
        if (progressListener != null) {
            requestBuilder.post(new ProgressRequestBody(requestBody, progressListener));
        } else {
            requestBuilder.post(requestBody);
        }
        Request request = requestBuilder.build();

        // A new client for each upload; newBuilder shares mHttpClient's pool and dispatcher, so
        // only the timeouts differ: 120 s to connect and 240 s to read or write, against 60 s on
        // the other derived clients.
        OkHttpClient okHttpClient = mHttpClient.newBuilder()
                .connectTimeout(120, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .readTimeout(240, TimeUnit.SECONDS)
                .writeTimeout(240, TimeUnit.SECONDS)
                .build();

        okHttpClient.newCall(request).enqueue(responseCallback);
    }

    /**
     * Posts the nick and password to /device/ with no authorization; a JSONException is printed,
     * and nothing is sent.
     */
    public void setupActivation(String nick, String password) {
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("nick", nick);
            bodyJSONObject.put("password", password);
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequestWithoutAuth(null, "/device/", body, NotificationType.NOTIFICATION_REG_ACTIVATE, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses "sms" as provider_type when the caller gives none.
     */
    public void setupRegister(String phoneNumber) {
        setupRegister(phoneNumber,"sms");
    }

    /**
     * Starts registration without credentials by posting the phone number and provider type to
     * /registration.
     */
    public void setupRegister(String phoneNumber, String ots) {
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("phone", phoneNumber);
            bodyJSONObject.put("provider_type", ots);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequestWithoutAuth(null, "/registration", body, NotificationType.NOTIFICATION_REG_IDENTIFY, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The registration id goes into the path as it is, with no encoding, and the code is sent in
     * the body as "code".
     */
    public void confirmRegister(String secret, String registrationId) {
        String path = String.format("/registration/%s/confirm", registrationId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("code", secret);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequestWithoutAuth(null, path, body, NotificationType.NOTIFICATION_REG_CONFIRM, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a token issued by a third party to /registration/accountkit without credentials, under
     * its own notification tag.
     */
    public void confirmRegisterAccountKit(String accountKitToken) {
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("token", accountKitToken);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequestWithoutAuth(null, "/registration/accountkit", body, NotificationType.NOTIFICATION_REGISTRATION_THIRD_PART, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the empty object "{}" to /guest/; the request carries no authorization, because no
     * credentials exist yet.
     */
    public void requestGuestRegistration() {
        JSONObject bodyJSONObject = new JSONObject();
        RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

        sendPostRequestWithoutAuth(null, "/guest/", body, NotificationType.NOTIFICATION_REG_GUEST, null);
    }

    /**
     * Updates only the nick through /device/{id}/set; it needs credentials that are already
     * stored.
     */
    public void setNick(String nick) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/set", mDeviceId);
        
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("nick", nick);
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_NICK, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses 0 for both mcc and mnc, so the query becomes "mcc=0&mnc=0".
     */
    public void getUserDetails(String deviceId, String devicePassword) {
        getUserDetails(deviceId, devicePassword, 0, 0);
    }

    /**
     * Null arguments end the call silently, without onMissingAuthentication.
     */
    public void getUserDetails(String deviceId, String devicePassword, int mcc, int mnc) {
        if (deviceId == null || devicePassword == null) {
            return;
        }

        // The passed credentials are adopted only when either stored value is missing; once both
        // are set, the arguments are ignored, and the path uses the stored id.
        if (mDeviceId == null || mDevicePassword == null) {
            setDeviceId(deviceId);
            setDevicePassword(devicePassword);
        }

        // For example, id "abc" with mcc 724 and mnc 5 gives "/device/abc?mcc=724&mnc=5".
        String path = String.format(Locale.ENGLISH, "/device/%s?mcc=%d&mnc=%d", mDeviceId, mcc, mnc);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_USER_INFO, mResponseListener);
    }

    /**
     * Posts a partial profile to /device/{id}/set: each string field is sent only when it is
     * neither null nor empty, so an empty string never clears a value on the server.
     */
    public void setUserDetails(String nick, String name, String password, String avatarId, boolean updateLocation, String inviteToken, String deviceId, String devicePassword) {
        // Adopts the passed credentials only when stored ones are missing; a null devicePassword
        // here reaches the password hashing.
        if (mDeviceId == null || mDevicePassword == null) {
            setDeviceId(deviceId);
            setDevicePassword(devicePassword);
        }

        String path = String.format("/device/%s/set", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            if (nick != null && !nick.isEmpty()) {
                bodyJSONObject.put("nick", nick);
            }

            if (name != null && !name.isEmpty()) {
                bodyJSONObject.put("name", name);
            }

            if (password != null && !password.isEmpty()) {
                bodyJSONObject.put("password", password);
            }

            if (avatarId != null && !avatarId.isEmpty()) {
                bodyJSONObject.put("avatar_id", avatarId);
            }

            // When updateLocation is set, sends the fixed pair [0, 0] as the location.
            if (updateLocation) {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(0);
                jsonArray.put(0);
                bodyJSONObject.put("location", jsonArray);
            }

            if (inviteToken != null && !inviteToken.isEmpty()) {
                bodyJSONObject.put("inviter", inviteToken);
            }

            // Locale.toString gives a form such as "en_US"; any hyphen is turned into an
            // underscore, and a failure here only leaves the language out.
            try {
                bodyJSONObject.put("language", Locale.getDefault().toString().replace("-","_"));
            } catch (Exception e) {
            }

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            // This call shares the NOTIFICATION_SET_NICK tag with setNick and
            // setUserDetailsComplete, so a listener that works by tag cannot tell them apart.
            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_NICK, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same partial update as setUserDetails, with email, birth date and gender in place of the
     * avatar, location and inviter fields.
     */
    public void setUserDetailsComplete(String nick, String name, String email, String password, long birthday, String gender, String deviceId, String devicePassword) {
        if (mDeviceId == null || mDevicePassword == null) {
            setDeviceId(deviceId);
            setDevicePassword(devicePassword);
        }

        String path = String.format("/device/%s/set", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            if (nick != null && !nick.isEmpty()) {
                bodyJSONObject.put("nick", nick);
            }

            if (name != null && !name.isEmpty()) {
                bodyJSONObject.put("name", name);
            }

            if (email != null && !email.isEmpty()) {
                bodyJSONObject.put("email", email);
            }

            if (password != null && !password.isEmpty()) {
                bodyJSONObject.put("password", password);
            }

            // A birthday of 0 stands for "not given" and leaves the field out; any other value is
            // sent as a JSON number.
            if (birthday != 0) {
                bodyJSONObject.put("birth", birthday);
            }

            if (gender != null && !gender.isEmpty()) {
                bodyJSONObject.put("gender", gender);
            }

            try {
                bodyJSONObject.put("language", Locale.getDefault().toString().replace("-","_"));
            } catch (Exception e) {
            }

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_NICK, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends caller-built profile JSON and adds only the language; it is tagged
     * NOTIFICATION_UPDATE_PROFILE, unlike the other profile setters.
     */
    public void setUserDetails(String userJsonData, String deviceId, String devicePassword, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            setDeviceId(deviceId);
            setDevicePassword(devicePassword);
        }

        String path = String.format("/device/%s/set", mDeviceId);

        try {
            // Text that is not a JSON object throws JSONException here; the catch below prints it,
            // and nothing is sent.
            JSONObject bodyJSONObject = new JSONObject(userJsonData);
            try {
                bodyJSONObject.put("language", Locale.getDefault().toString().replace("-","_"));
            } catch (Exception e) {
            }
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_UPDATE_PROFILE, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts both flags to /device/{id}/unregister, so false values are sent as well.
     */
    public void requestUnregister(boolean unregisterAll, boolean deleteAccount) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/unregister", mDeviceId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("all", unregisterAll);
            bodyJSONObject.put("account", deleteAccount);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_UNREGISTER, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs no credentials: the request carries the default headers and a sequence number but no
     * X-Authorization, so it works before login.
     */
    public void getTerms(ResponseListener responseListener) {
        String path = "/terms";
        Request request = new Request.Builder()
                .url(getHttpServer(NotificationType.NOTIFICATION_GET_TERMS) + path)
                .tag(NotificationType.NOTIFICATION_GET_TERMS)
                .headers(mHeaders)
                .header("X-Sequence-Number", getNextSequence())
                .build();

        mHttpClient.newCall(request).enqueue(responseListener == null ? mResponseListener : responseListener);
    }

    /**
     * Checks a nick without credentials. If encoding fails, the raw nick built on the line below
     * is used.
     */
    public void verifyNick(String nick, ResponseListener responseListener) {
        String path = "/nick/" + nick;
        try {
            // URLEncoder encodes for forms and turns spaces into "+", which in a path is a plain
            // plus sign; so "a b" becomes "/nick/a%20b".
            path = "/nick/" + URLEncoder.encode(nick, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        Request request = new Request.Builder()
                .url(getHttpServer(NotificationType.NOTIFICATION_VERIFY_NICK) + path)
                .tag(NotificationType.NOTIFICATION_VERIFY_NICK)
                .headers(mHeaders)
                .header("X-Sequence-Number", getNextSequence())
                .build();

        mHttpClient.newCall(request).enqueue(responseListener == null ? mResponseListener : responseListener);
    }

    /**
     * A null revision returns silently, and only after the credential check, so missing
     * credentials are still reported.
     */
    public void setTermsRevision(String revision, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (revision == null) {
            return;
        }

        String path = String.format("/device/%s/set", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("terms_revision", revision);
            Log.d("DEVICESET", path + bodyJSONObject.toString());
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_TERMS_REVISION, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PUTs the whole privacy array to /device/{id}/block, which replaces the list and does not add
     * to it; getPrivacy reads the same path.
     */
    public void setPrivacy(JSONArray privacyJsonArray, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/block", mDeviceId);

        RequestBody body = RequestBody.create(getBodyContentType(), privacyJsonArray.toString());

        sendPutRequest(path, body, NotificationType.NOTIFICATION_SET_PRIVACY_SETTINGS, responseListener);
    }

    public void getPrivacy(ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/block", mDeviceId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_PRIVACY_SETTINGS, responseListener);
    }


    /**
     * Fetches the player list at /device/{id}/player.
     */
    public void getLives(ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/player", mDeviceId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_LIVES, responseListener);
    }

    /**
     * Requires credentials, though the path holds no device id; realm is placed into the query
     * string as given, without encoding.
     */
    public void getChannelCategories(String realm, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/category?realm=%s", realm);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_CHANNEL_CATEGORIES, responseListener);
    }
    /**
     * GET on the rating path; setLike and setDislike PUT to the same path.
     */
    public void getChannelRating(String channelId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/rating", mDeviceId, channelId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_CHANNEL_RATING, responseListener);
    }

    /**
     * Reads the channel resource with reqadmin=1 set; setChannelWelcomeMessage writes to a
     * separate welcome-messages path.
     */
    public void getChannelWelcomeMessage(String channelId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s?reqadmin=1", mDeviceId, channelId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_CHANNEL_WELCOME_MESSAGE, responseListener);
    }

    /**
     * PUTs the list as objects: ["Hi", "Bye"] becomes
     * {"welcomeMessages":[{"text":"Hi"},{"text":"Bye"}]}. An empty list sends an empty array.
     */
    public void setChannelWelcomeMessage(String channelId, List<String> messages, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/welcome-messages", mDeviceId, channelId);

        JSONObject bodyJSONObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            for (String message : messages) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", message);
                jsonArray.put(jsonObject);
            }

            bodyJSONObject.put("welcomeMessages", jsonArray);
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPutRequest(path, body, NotificationType.NOTIFICATION_SET_CHANNEL_WELCOME_MESSAGE, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the plain channel resource, the same path setChannelBanner writes to.
     */
    public void getChannelBanner(String channelId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s", mDeviceId, channelId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_CHANNEL_BANNER, responseListener);
    }

    /**
     * The banner is nested under "action_banner". With org.json, putting a null text or link
     * removes that key, so a null value is left out, not sent as null.
     */
    public void setChannelBanner(String channelId, String text, String link, boolean enabled, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s", mDeviceId, channelId);
        JSONObject bodyJSONObject = new JSONObject();
        JSONObject bodyJSONObject2 = new JSONObject();

        try {
            bodyJSONObject2.put("text", text);
            bodyJSONObject2.put("link", link);
            bodyJSONObject2.put("enabled", enabled);
            bodyJSONObject.put("action_banner", bodyJSONObject2);
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPutRequest(path, body, NotificationType.NOTIFICATION_SET_CHANNEL_BANNER, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the event from /device/{id}/channel/{channel}/event; setChannelEvent PUTs to the same
     * path.
     */
    public void getChannelEvent(String channelId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/event", mDeviceId, channelId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_CHANNEL_EVENT, responseListener);
    }

    /**
     * Sends title, description and time as they are; time goes out as a JSON number.
     */
    public void setChannelEvent(String channelId, String title, String description, long time, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/event", mDeviceId, channelId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("title", title);
            bodyJSONObject.put("description", description);
            bodyJSONObject.put("time", time);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPutRequest(path, body, NotificationType.NOTIFICATION_SET_CHANNEL_EVENT, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for relations changed since the given timestamp, formatted in plain decimal digits.
     */
    public void getUserRelations(long timestamp, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format(Locale.ENGLISH, "/device/%s/relation?since=%d", mDeviceId, timestamp);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_USER_RELATIONS_FROM, responseListener);
    }

    /**
     * Pages through nearby users: limit is the page size and skip the offset, so page 3 of 20 uses
     * limit=20 and skip=40.
     */
    public void getNearbyUserQuery(int limit, int skip, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format(Locale.ENGLISH, "/device/%s/user?near=true&limit=%d&skip=%d", mDeviceId, limit, skip);
        sendGetRequest(path, NotificationType.NOTIFICATION_QUERY_USER, responseListener);
    }

    /**
     * The user id is lowercased before it goes into the path, and profile=true follows a trailing
     * slash.
     */
    public void getUserProfile(String userId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (userId == null) {
            return;
        }

        String path = String.format("/device/%s/user/%s/?profile=true", mDeviceId, userId.toLowerCase());
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_USER_PROFILE, responseListener);
    }

    /**
     * Same lowercased user path, with no profile query.
     */
    public void getUserBasicProfile(String userId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (userId == null) {
            return;
        }

        String path = String.format("/device/%s/user/%s", mDeviceId, userId.toLowerCase());
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_USER_BASIC_PROFILE, responseListener);
    }

    /**
     * Following sends PUT with "{}" or {"notify":true}; unfollowing sends DELETE to the same path,
     * and the notify flag is then ignored.
     */
    public void setUserFollow(String deviceId, boolean follow, boolean notify, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (deviceId == null) {
            return;
        }

        String path = String.format("/device/%s/user/%s/follow", mDeviceId, deviceId.toLowerCase());

        if (follow) {
            JSONObject bodyJSONObject = new JSONObject();
            if (notify) {
                try {
                    bodyJSONObject.put("notify", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_SET_FOLLOW, responseListener);
        } else {
            sendDeleteRequest(path, NotificationType.NOTIFICATION_SET_UNFOLLOW, responseListener);
        }
    }

    /**
     * Blocking PUTs an empty object and unblocking DELETEs the same path, under separate tags.
     */
    public void setUserBlock(String deviceId, boolean block, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (deviceId == null) {
            return;
        }

        String path = String.format("/device/%s/user/%s/block", mDeviceId, deviceId.toLowerCase());

        if (block) {
            JSONObject bodyJSONObject = new JSONObject();
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPutRequest(path, body, NotificationType.NOTIFICATION_SET_BLOCK, responseListener);
        } else {
            sendDeleteRequest(path, NotificationType.NOTIFICATION_SET_UNBLOCK, responseListener);
        }
    }

    /**
     * With org.json, a null avatarId removes the key, and the body becomes "{}".
     */
    public void setAvatarId(String avatarId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/set", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("avatar_id", avatarId);
            Log.d("DEVICESET", path + bodyJSONObject.toString());
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_AVATAR_ID, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the status as a JSON number under "subscribe", tagged NOTIFICATION_CHANNEL_SETUP.
     */
    public void setChannelActivity(String channelId, long status, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/activity", mDeviceId, channelId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("subscribe", status);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPutRequest(path, body, NotificationType.NOTIFICATION_CHANNEL_SETUP, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets "liked" to the given boolean; the dislike call below uses its own "disliked" key on the
     * same path.
     */
    public void setLike(String channelId, boolean status, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/rating", mDeviceId, channelId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("liked", status);
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPutRequest(path, body, NotificationType.NOTIFICATION_LIKE, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always sends {"disliked":true}; this method cannot send false.
     */
    public void setDislike(String channelId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/rating", mDeviceId, channelId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("disliked", true);
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_DISLIKE, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the rating and event calls, this one lowercases the channel id.
     */
    public void getChannelBasicProfile(String channelId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s?profile=true", mDeviceId, channelId.toLowerCase());
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_CHANNEL_PROFILE, responseListener);
    }

    /**
     * Posts a "call" message to /device/{id}/message, addressed either to one group or to a list
     * of users, and sets no_confirm.
     */
    public void inviteUsersToCall(List<String> inviteUsers, boolean isGroup, long lastLocation, String channelId, String channelKey, String message, boolean audioOnly, long sent, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (inviteUsers == null || channelId == null) {
            return;
        }

        String path = String.format("/device/%s/message", mDeviceId);
        // Formats lastLocation in plain decimal, so 42 becomes "42".
        String location = String.format(Locale.ENGLISH, "%d", lastLocation);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String userId : inviteUsers) {
                jsonArray.put(userId);
            }

            bodyJSONObject.put("type", "call");
            bodyJSONObject.put("sent", sent);
            bodyJSONObject.put("channel", channelId);
            if (channelKey != null) {
                bodyJSONObject.put("password", channelKey);
            }
            bodyJSONObject.put("topic", message);
            // For a group, only the first id is sent, as target_group. An empty list makes get(0)
            // throw JSONException, which is caught below, and nothing is sent.
            if (isGroup) {
                bodyJSONObject.put("target_group", jsonArray.get(0));
            } else {
                bodyJSONObject.put("targets", jsonArray);
            }
            if (audioOnly) {
                bodyJSONObject.put("audio_only", true);
            }
            bodyJSONObject.put("no_confirm", true);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            // The only call in this class that passes a location to the five-argument
            // sendPostRequest.
            sendPostRequest(location, path, body, NotificationType.NOTIFICATION_INVITE_USERS, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a "share" message to an explicit list of users; unlike the call invite, it has no
     * group case.
     */
    public void inviteUsersToChannel(List<String> inviteUsers, String channelId, String channelKey, String message, long sent, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (inviteUsers == null || channelId == null) {
            return;

        }

        String path = String.format("/device/%s/message", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String userId : inviteUsers) {
                jsonArray.put(userId);
            }

            bodyJSONObject.put("type", "share");
            bodyJSONObject.put("sent", sent);
            bodyJSONObject.put("channel", channelId);
            if (channelKey != null) {
                bodyJSONObject.put("password", channelKey);
            }
            bodyJSONObject.put("topic", message);
            bodyJSONObject.put("targets", jsonArray);

            bodyJSONObject.put("no_confirm", true);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_INVITE_USERS, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a "share" to the device's message path with followers set to true, not to a list of
     * targets.
     */
    public void notifyFollowers(String channelId, String channelKey, String message, long sent, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/message", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("type", "share");
            bodyJSONObject.put("sent", sent);
            bodyJSONObject.put("channel", channelId);
            bodyJSONObject.put("topic", message);
            if (channelKey != null) {
                bodyJSONObject.put("password", channelKey);
            }
            bodyJSONObject.put("followers", true);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_INVITE_ALL_FOLLOWERS, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same body as notifyFollowers, but it is posted to the channel's own message path.
     */
    public void notifyChannelFollowers(String channelId, String channelKey, String message, long sent, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/message", mDeviceId, channelId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("type", "share");
            bodyJSONObject.put("sent", sent);
            bodyJSONObject.put("channel", channelId);
            bodyJSONObject.put("topic", message);
            if (channelKey != null) {
                bodyJSONObject.put("password", channelKey);
            }
            bodyJSONObject.put("followers", true);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_INVITE_ALL_FOLLOWERS, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the contact strings as a bare JSON array to /device/{id}/contacts/follow.
     */
    public void getContacts(List<String> contacts, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (contacts == null) {
            return;
        }

        String path = String.format("/device/%s/contacts/follow", mDeviceId);

        JSONArray jsonArray = new JSONArray();
        for (String contact : contacts) {
            jsonArray.put(contact);
        }
        RequestBody body = RequestBody.create(getBodyContentType(), jsonArray.toString());

        sendPostRequest(path, body, NotificationType.NOTIFICATION_GET_CONTACTS, responseListener);
    }

    /**
     * Returns what sendGetRequest returns. Missing credentials or a null query give "" with no
     * request, and so does a failed auth-header check in the override.
     */
    public String getUserQuery(String query, int limit, int skip, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return "";
        }

        if (query == null) {
            return "";
        }

        try {
            // Form encoding fits a query string: "a b&c" becomes "a+b%26c". If encoding fails, the
            // raw query is used.
            query = URLEncoder.encode(query, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        String path = String.format(Locale.ENGLISH, "/device/%s/user?q=%s&limit=%d&skip=%d", mDeviceId, query, limit, skip);
        return sendGetRequest(path, NotificationType.NOTIFICATION_QUERY_USER, responseListener);
    }

    /**
     * Sends a caller-built chat message on mHttpClientMessage, bypassing the base send helpers.
     */
    public void sendChatMessage(JSONObject messageObj, String sequenceNumber, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (messageObj == null) {
            return;
        }

        String path = String.format("/device/%s/message", mDeviceId);
        RequestBody body = RequestBody.create(getBodyContentType(), messageObj.toString());

        // A missing auth header ends the call silently, and no callback is invoked.
        String authString = getAuthorizationHeader();
        if (authString == null) {
            return;
        }

        // A caller-supplied sequence number is used as given; only null draws a new one.
        if (sequenceNumber == null) {
            sequenceNumber = getNextSequence();
        }

        Request request = new Request.Builder()
                .url(getHttpServer(NotificationType.NOTIFICATION_CHAT) + path)
                .tag(NotificationType.NOTIFICATION_CHAT)
                .headers(mHeaders)
                .header("X-Sequence-Number", sequenceNumber)
                .header("X-Authorization", authString)
                .post(body)
                .build();

        mHttpClientMessage.newCall(request).enqueue(responseListener);
    }

    /**
     * Posts a "cancel" message addressed like inviteUsersToCall. An empty list with isGroup throws
     * at get(0), and nothing is sent.
     */
    public void sendCancelMessage(List<String> cancelUsers, boolean isGroup, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (cancelUsers == null) {
            return;
        }

        String path = String.format("/device/%s/message", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (String userId : cancelUsers) {
                jsonArray.put(userId);
            }

            bodyJSONObject.put("type", "cancel");
            if (isGroup) {
                bodyJSONObject.put("target_group", jsonArray.get(0));
            } else {
                bodyJSONObject.put("targets", jsonArray);
            }
            bodyJSONObject.put("no_confirm", true);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_INVITE_USERS, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always replaces the stored credentials with the arguments, unlike getUserDetails, and so
     * recomputes auth and masToken before fetching.
     */
    public void getMessages(String deviceId, String devicePassword, ResponseListener responseListener) {
        if (deviceId == null || devicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        setDeviceId(deviceId);
        setDevicePassword(devicePassword);

        String path = String.format("/device/%s/message", mDeviceId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_MESSAGES, responseListener);
    }

    /**
     * Fetches messages with the stored credentials.
     */
    public void getMessages(ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/message", mDeviceId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_MESSAGES, responseListener);
    }

    /**
     * However the first branch goes, the stored credentials end up replaced by the arguments and
     * the hash is recomputed before the list is confirmed.
     */
    public void confirmMessages(List<JSONObject> messages, String deviceId, String devicePassword, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mDeviceId = deviceId;
            mDevicePassword = devicePassword;
        }
        setDeviceId(deviceId);
        setDevicePassword(devicePassword);

        confirmMessages(messages, responseListener);
    }

    /**
     * Confirms messages in batches of at most 100 per POST, each through sendConfirm with its own
     * sequence number; an empty list sends nothing.
     */
    public void confirmMessages(List<JSONObject> messages, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (messages == null) {
            return;
        }

        String path = String.format("/device/%s/message/confirm", mDeviceId);

        int limit = 100;
        int index = 0;
        int multiplier = 1;
        JSONArray jsonArray = new JSONArray();
        while (index < messages.size()) {
            JSONObject message = messages.get(index);
            jsonArray.put(message);

            // Flushes after each full block. With 250 messages, batches go out at index 99 and at
            // index 199, and the last 50 after the loop. With exactly 100, nothing is left for the
            // final check.
            if (index + 1 >= limit * multiplier) {
                RequestBody body = RequestBody.create(getBodyContentType(), jsonArray.toString());

                Log.d("OKHTTPLOG", "sendConfirm: "+path+" - body: "+jsonArray.toString());
                sendConfirm(path, body, responseListener);

                jsonArray = new JSONArray();
                multiplier++;
            }
            index++;
        }

        // Sends the final partial batch, if there is one.
        if (jsonArray.length() > 0) {
            RequestBody body = RequestBody.create(getBodyContentType(), jsonArray.toString());
            Log.d("OKHTTPLOG", "sendConfirm: "+path+" - body: "+jsonArray.toString());
            sendConfirm(path, body, responseListener);
        }
    }

    /**
     * Posts one batch on mHttpClientConfirm. A missing auth header drops it without calling the
     * listener.
     */
    private void sendConfirm(String path, RequestBody requestBody, ResponseListener responseListener) {
        String authString = getAuthorizationHeader();
        if (authString == null) {
            return;
        }

        Request request = new Request.Builder()
                .url(getHttpServer(NotificationType.NOTIFICATION_CONFIRM_MESSAGES) + path)
                .tag(NotificationType.NOTIFICATION_CONFIRM_MESSAGES)
                .headers(mHeaders)
                .header("X-Sequence-Number", getNextSequence())
                .header("X-Authorization", authString)
                .post(requestBody)
                .build();

        mHttpClientConfirm.newCall(request).enqueue(responseListener);
    }

    /**
     * DELETE on the message collection. A non-empty id adds "?with=" plus the lowercased id, and
     * null or empty deletes with no filter. The tag is NOTIFICATION_CONFIRM_MESSAGES.
     */
    public void deleteMessages(String messageId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/message/", mDeviceId);
        if(messageId != null && !messageId.isEmpty()){
            path = String.format("%s?with=%s", path, messageId.toLowerCase());
        }

        sendDeleteRequest(path, NotificationType.NOTIFICATION_CONFIRM_MESSAGES, responseListener);
    }

    /**
     * Same as deleteMessages but filters with withGroup, and the group id is not lowercased.
     */
    public void deleteGroupMessages(String groupId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/message/", mDeviceId);
        if(groupId != null && !groupId.isEmpty()){
            path = String.format("%s?withGroup=%s", path, groupId);
        }

        sendDeleteRequest(path, NotificationType.NOTIFICATION_CONFIRM_MESSAGES, responseListener);
    }

    /**
     * Lists the device's groups at /device/{id}/group.
     */
    public void getGroups(ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/group", mDeviceId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_GROUPS, responseListener);
    }

    /**
     * The profile flag picks both the query and the tag: true adds "?profile=true" and
     * NOTIFICATION_GET_GROUP_PROFILE, false uses the basic profile tag.
     */
    public void getGroupProfile(String groupId, boolean profile, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s", mDeviceId, groupId);
        NotificationType notificationType = NotificationType.NOTIFICATION_GET_GROUP_BASIC_PROFILE;

        if (profile) {
            path += "?profile=true";
            notificationType = NotificationType.NOTIFICATION_GET_GROUP_PROFILE;
        }

        sendGetRequest(path, notificationType, responseListener);
    }

    /**
     * The avatar is sent only when it is non-null. "followers" is sent only together with
     * broadcast=true, so isBroadcastFollowers is ignored for normal groups.
     */
    public void createGroup(String groupName, String groupAvatarId, JSONArray groupMembers, boolean isBroadcast, boolean isBroadcastFollowers, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupName == null || groupMembers == null) {
            return;
        }

        String path = String.format("/device/%s/group", mDeviceId);
        JSONObject bodyJSONObject = new JSONObject();

        try {
            bodyJSONObject.put("name", groupName);
            if (groupAvatarId != null) {
                bodyJSONObject.put("avatar_id", groupAvatarId);
            }
            bodyJSONObject.put("members", groupMembers);
            if (isBroadcast) {
                bodyJSONObject.put("broadcast", true);
                bodyJSONObject.put("followers", isBroadcastFollowers);
            }

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequest(path, body, NotificationType.NOTIFICATION_CREATE_GROUP, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * PUTs the full members array to the group, under the NOTIFICATION_CREATE_GROUP tag.
     */
    public void updateGroup(String groupId, JSONArray groupMembers, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null || groupMembers == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s", mDeviceId, groupId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("members", groupMembers);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_CREATE_GROUP, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the group with a PUT; a null name returns silently.
     */
    public void updateGroupName(String groupId, String groupName, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null || groupName == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s", mDeviceId, groupId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("name", groupName);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_UPDATE_GROUP, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the followers flag of a broadcast group, always sending the boolean.
     */
    public void updateGroupBroadcastFollowers(String groupId, boolean allFollowers, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s", mDeviceId, groupId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("followers", allFollowers);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_UPDATE_GROUP, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the state as "mute" on the member path, with the user id lowercased.
     */
    public void updateGroupPrivacyState(String groupId, String userId, boolean state, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null) {
            return;
        }

        if (userId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s/member/%s", mDeviceId, groupId, userId.toLowerCase());
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("mute", state);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_UPDATE_GROUP, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one member by nick; with org.json, a null member removes the key, and the body becomes
     * "{}".
     */
    public void addGroupMember(String groupId, String member, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s/member", mDeviceId, groupId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("nick", member);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_CREATE_GROUP, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the caller's array to the member collection as it is.
     */
    public void addGroupMembers(String groupId, JSONArray members, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null) {
            return;
        }

        if (members == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s/member", mDeviceId, groupId);
        RequestBody body = RequestBody.create(getBodyContentType(), members.toString());
        sendPostRequest(path, body, NotificationType.NOTIFICATION_CREATE_GROUP, responseListener);
    }

    /**
     * Joins by token alone; the path has no group id, so the server finds the group from the
     * token.
     */
    public void joinGroup(String groupToken, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupToken == null) {
            return;
        }

        String path = String.format("/device/%s/group/member/join", mDeviceId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("token", groupToken);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_JOIN_GROUP, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts an empty object to the group's revoke path.
     */
    public void revokeGroupToken(String groupId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s/revoke", mDeviceId, groupId);
        JSONObject bodyJSONObject = new JSONObject();
        RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

        sendPostRequest(path, body, NotificationType.NOTIFICATION_REVOKE_GROUP_TOKEN, responseListener);
    }

    /**
     * Sends both owner and admin, so a false value is sent explicitly as well.
     */
    public void changeGroupMemberPropperty(String groupId, String memberId, boolean owner, boolean admin, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null || memberId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s/member/%s", mDeviceId, groupId, memberId.toLowerCase());
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("owner", owner);
            bodyJSONObject.put("admin", admin);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only "admin", and leaves owner untouched in the request.
     */
    public void changeGroupMemberProppertyAdmin(String groupId, String memberId, boolean admin, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null || memberId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s/member/%s", mDeviceId, groupId, memberId.toLowerCase());
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("admin", admin);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * DELETE on the member path; here the member id is used as given and not lowercased, unlike
     * the PUT calls on the same path.
     */
    public void removeGroupMember(String groupId, String memberId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null || memberId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s/member/%s", mDeviceId, groupId, memberId);
        sendDeleteRequest(path, NotificationType.NOTIFICATION_REMOVE_GROUP_MEMBER, responseListener);
    }

    /**
     * DELETE on the group resource.
     */
    public void removeGroup(String groupId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s", mDeviceId, groupId);
        sendDeleteRequest(path, NotificationType.NOTIFICATION_REMOVE_GROUP, responseListener);
    }

    /**
     * The avatar id comes first in the argument list; either id being null returns silently.
     */
    public void setGroupAvatarId(String avatarId, String groupId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (groupId == null || avatarId == null) {
            return;
        }

        String path = String.format("/device/%s/group/%s", mDeviceId, groupId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("avatar_id", avatarId);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPutRequest(path, body, NotificationType.NOTIFICATION_SET_GROUP_AVATAR_ID, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token with follower and following both true, to set up a two-way relation.
     */
    public void setFriendWithToken(String myFirendsToken, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (myFirendsToken == null) {
            return;
        }

        String path = String.format("/device/%s/relation", mDeviceId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("token", myFirendsToken);
            bodyJSONObject.put("follower", true);
            bodyJSONObject.put("following", true);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_FRIEND, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends custom_answer only when it is true; the time goes out as "date" in a JSON number.
     */
    public void sendReport(String channelId, String question, String answer, boolean customAnswer, long time, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (channelId == null || question == null || answer == null) {
            return;
        }

        String path = String.format("/device/%s/channel/%s/report", mDeviceId, channelId);
        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("question", question);
            bodyJSONObject.put("answer", answer);
            if (customAnswer) {
                bodyJSONObject.put("custom_answer", true);
            }
            bodyJSONObject.put("date", time);

            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
            sendPostRequest(path, body, NotificationType.NOTIFICATION_SEND_REPORT, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the token to /device/{id}/set under NOTIFICATION_SET_TOKEN; a null token returns
     * silently.
     */
    public void setToken(String token, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (token == null) {
            return;
        }

        String path = String.format("/device/%s/set", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            bodyJSONObject.put("token", token);
            Log.d("DEVICESET", path + bodyJSONObject.toString());
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_TOKEN, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Note the order: the array holds latitude first and then longitude.
     */
    public void setLocation(double longitude, double latitude, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/set", mDeviceId);

        JSONObject bodyJSONObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            // If either coordinate is exactly 0, an empty array is sent instead of a pair.
            if (longitude != 0 && latitude != 0) {
                jsonArray.put(latitude);
                jsonArray.put(longitude);
            }
            bodyJSONObject.put("location", jsonArray);
            Log.d("DEVICESET", path + bodyJSONObject.toString());
            RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());

            sendPostRequest(path, body, NotificationType.NOTIFICATION_SET_LOCATION, responseListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads metadata for one stored file at /device/{id}/file/{media}/meta.
     */
    public void getMediaMetadata(String mediaId, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/file/%s/meta", mDeviceId, mediaId);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_FILE_META, responseListener);
    }

    /**
     * Posts an empty object to /device/{id}/glass to open a session.
     */
    public void createManoGlassSession(ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format("/device/%s/glass", mDeviceId);
        JSONObject bodyJSONObject = new JSONObject();

        RequestBody body = RequestBody.create(getBodyContentType(), bodyJSONObject.toString());
        sendPostRequest(path, body, NotificationType.NOTIFICATION_CREATE_GLASS_SESSION, responseListener);
    }

    /**
     * Downloads from a full URL, not a server path, with no auth header; null arguments return
     * silently.
     */
    public void downloadMedia(String href, Callback callback) {
        if (href == null || callback == null) {
            return;
        }

        // Any exception, for example an invalid URL rejected by Request.Builder, is swallowed, and
        // the callback is then never called.
        try {
            NotificationType notificationType = NotificationType.NOTIFICATION_DOWNLOAD_FILE;
            // The URL is first passed through AppController, which may rewrite its storage server
            // part before the request is built.
            href = AppController.getInstance().replaceStorageServerUrl(href);
            Logger.log(TAG, "downloadMedia START: "+ "NEW URL: " + href);

            Request request = new Request.Builder()
                    .url(href)
                    .tag(notificationType)
                    .header("X-Sequence-Number", getNextSequence())
                    .build();

            mHttpClientMediaDownload.newCall(request).enqueue(callback);
        } catch (Exception e) {
        }
    }

    /**
     * The debug log runs before the credential check, so it appears even for calls that send
     * nothing.
     */
    public void getSponsorSettings(int mcc, int mnc, ResponseListener responseListener) {
        if (AppController.DEBUG) {
            Log.e("SPONSORLOG", "getSponsorSettings mcc:" + mcc + " mnc: " + mnc);
        }
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        String path = String.format(Locale.ENGLISH, "/device/%s/zero-rating/features?mcc=%d&mnc=%d", mDeviceId, mcc,mnc);
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_SPONSOR_SETTINGS, responseListener);
    }

    /**
     * href must already hold a query string, because masToken is added with "&". It is passed as
     * the path, and its server is resolved by the base helper.
     */
    public void getChannelList(String href, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (href == null || href.isEmpty()) {
            return;
        }

        // For example, "/channels?page=2" becomes "/channels?page=2&mas_token=sha1:{id}:{HEX}".
        String path = href + "&mas_token="+ masToken;
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_CHANNELS, responseListener);
    }

    /**
     * Same token appending as getChannelList, under NOTIFICATION_GET_CHANNEL_MESSAGES.
     */
    public void getChannelMessages(String href, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null) {
            mNotificationListener.onMissingAuthentication();
            return;
        }

        if (href == null || href.isEmpty()) {
            return;
        }

        String path = href + "&mas_token="+ masToken;
        sendGetRequest(path, NotificationType.NOTIFICATION_GET_CHANNEL_MESSAGES, responseListener);
    }

    // ---------------------------------------------------------------------------------------------
    // @implements HttpBaseController()
    // ---------------------------------------------------------------------------------------------

    @Override
    protected void setAuthorizationHeader(String devicePassword) {
            // Builds both credentials from the SHA-1 of the password bytes, taken in the platform
            // default charset, which is UTF-8 on Android. The password must not be null.
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                byte[] sha1hash = md.digest(devicePassword.getBytes());
                StringBuilder passwordHashed = new StringBuilder();
                for (byte b: sha1hash) {
                    // Formatting each byte as "%02x" gives two hex digits even for negative bytes,
                    // so the 20-byte digest becomes exactly 40 characters.
                    passwordHashed.append(String.format("%02x", b));
                }
                // For example, the header has the form "SHA1 " followed by the 40 uppercase hex
                // digits.
                auth = String.format("SHA1 %s", passwordHashed.toString().toUpperCase());
                // Reads mDeviceId now; if the id is set after the password, masToken keeps the old
                // id until the password is set again.
                masToken = String.format("sha1:%s:%s", mDeviceId, passwordHashed.toString().toUpperCase());
            } catch (NoSuchAlgorithmException e) {
                // Without SHA-1, auth and masToken keep their earlier values.
                Log.e(TAG, "Missing SHA-1 algorithm");
            }
    }

    /**
     * Adds a guard for all GET helpers in this class: missing credentials or an empty auth header
     * return "" with no callback.
     */
    @Override
    protected String sendGetRequest(String path, NotificationType notificationType, Callback responseListener) {
        if (mDeviceId == null || mDevicePassword == null || getAuthorizationHeader() == null || getAuthorizationHeader().isEmpty()) {
            return "";
        }

        return super.sendGetRequest(path, notificationType, responseListener);
    }

    /**
     * Same guard for DELETE: the request is dropped with no callback.
     */
    @Override
    protected void sendDeleteRequest(String path, NotificationType notificationType, Callback responseListener) {
        if (mDeviceId == null || mDevicePassword == null || getAuthorizationHeader() == null || getAuthorizationHeader().isEmpty()) {
           return;
        }

        super.sendDeleteRequest(path, notificationType, responseListener);
    }

    /**
     * Same guard for PUT, so every set call in this file is also checked here.
     */
    @Override
    protected void sendPutRequest(String path, RequestBody body, NotificationType notificationType, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null || getAuthorizationHeader() == null || getAuthorizationHeader().isEmpty()) {
            return;
        }

        super.sendPutRequest(path, body, notificationType, responseListener);
    }

    /**
     * Same guard for location-aware POSTs, such as inviteUsersToCall.
     */
    @Override
    protected void sendPostRequest(String location, String path, RequestBody body, NotificationType notificationType, ResponseListener responseListener) {
        if (mDeviceId == null || mDevicePassword == null || getAuthorizationHeader() == null || getAuthorizationHeader().isEmpty()) {
            return;
        }

        super.sendPostRequest(location, path, body, notificationType, responseListener);
    }

    /**
     * Registration calls run before any credentials exist, so this override adds no guard and
     * passes the call through unchanged.
     */
    @Override
    protected void sendPostRequestWithoutAuth(String location, String path, RequestBody body, NotificationType notificationType, ResponseListener responseListener) {
        super.sendPostRequestWithoutAuth(location, path, body, notificationType, responseListener);
    }
}
