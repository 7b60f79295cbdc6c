/*
 * Sends JSON requests over one shared OkHttp client and turns the JSON replies into
 * NotificationParams for a ServiceNotificationListener. Each send method builds a URL from
 * getHttpServer plus a path, adds the shared Accept and Content-Type headers, a fresh
 * X-Sequence-Number and, for most calls, X-Authorization, then enqueues the request
 * asynchronously. Replies go to the caller's callback or, when that is null, to the built-in
 * mResponseListener, which parses the envelope and posts the result to the main thread. Every call
 * passes through a logging interceptor and then a retry interceptor that repeats requests answered
 * with HTTP 409.
 */
package tv.ip.my.controller;

import tv.ip.my.util.NotificationType;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;

import okhttp3.Cache;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.util.NotificationParams;

public class HttpBaseController
{
    public static final String TAG = "HttpBaseController";

    protected OkHttpClient mHttpClient;

    /**
     * Counter that getNextSequence increments before each use; starting from 0, the first value it
     * issues is 1.
     */
    protected long mSequence = 0;
    /**
     * Sent as X-Authorization; it starts as an empty string rather than null because OkHttp's
     * header() rejects a null value.
     */
    protected String auth;
    /**
     * Base URL used by getHttpServer; nothing in this class assigns it, so it must be set before
     * the first request is sent.
     */
    protected String mHttpServer;
    protected String mUserAgent;
    protected String masToken;
    /**
     * Defaults applied through headers(), which replaces any headers set before it.
     */
    protected Headers mHeaders;

    protected ResponseListener mResponseListener;
    /**
     * Receives every result from mResponseListener on the main thread; this class never assigns
     * it, so it must be set before a default-handled reply arrives.
     */
    protected ServiceNotificationListener mNotificationListener;

    public HttpBaseController(Context ctx)
    {
        // Interceptors run in the order they are added, so logging wraps retry and its timing
        // includes any 409 retries and their sleeps; replies may be cached in up to 10 MiB under
        // the app cache directory.
        mHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())
                .addInterceptor(new RetryInterceptor())
                .cache(new Cache(ctx.getCacheDir(), 10 * 1024 * 1024))
                .build();

        // crea l'header per tutte le chiamate Http
        mHeaders = new Headers.Builder()
                .add("Accept", "application/json")
                .add("Content-Type", "application/json")
                .build();
        setAuthorizationHeader("");

        // creo il listener per le risposte standard
        mResponseListener = new ResponseListener()
        {
            @Override
            public void onSuccess(Object data, NotificationType type) throws JSONException
            {
                Log.d("http", "onSuccess: " + data);
                JSONObject response = null;
                // Only a payload whose class is exactly JSONObject is handled; anything else,
                // including a JSONArray or a JSONObject subclass, returns without notifying the
                // listener.
                if (data.getClass() == JSONObject.class)
                    response = (JSONObject) data;
                else return;

                // decodifico il messaggio e notifico il risultato al listener
                JSONObject header = null;
                if (response.has("header"))
                    header = response.getJSONObject("header");

                final NotificationParams params = new NotificationParams();
                // The type is looked up by enum ordinal, so reordering the NotificationType
                // constants changes the type reported.
                params.setType(NotificationParams.getNotificationTypeFromNumericValue(type.ordinal()));

                // The body is stored whatever its JSON type, so the listener also receives arrays
                // and scalars here.
                if (response.has("body"))
                    params.setData(response.get("body"));

                params.setAgent(NotificationParams.NotificationAgent.NOTIFICATION_AGENT_MAS);
                if (!response.has("body") || response.get("body").getClass() != JSONObject.class)
                    data.getClass();
                else
                {
                    // Only when the body is an object are the known fields copied; fields that are
                    // absent stay unset in params.
                    JSONObject body = response.getJSONObject("body");
                    if (body.has("id"))
                        params.setResourceId(body.getString("id"));

                    if (body.has("device_id"))
                        params.setDeviceId(body.getString("device_id"));

                    if (body.has("nick"))
                        params.setNick(body.getString("nick"));

                    if (body.has("password"))
                        params.setPassword(body.getString("password"));

                    if (body.has("name"))
                        params.setUserName(body.getString("name"));

                    if (body.has("avatar_id"))
                        params.setAvatarId(body.getString("avatar_id"));

                    if (body.has("email"))
                        params.setEmail(body.getString("email"));

                    if (body.has("phone"))
                        params.setPhone(body.getString("phone"));

                    if (body.has("terms_revision"))
                        params.setTermsRevision(body.getString("terms_revision"));

                    if (body.has("new_terms"))
                    {
                        // new_terms must be an object: otherwise getJSONObject throws
                        // JSONException, which leaves onSuccess before anything is posted.
                        JSONObject newTerms = body.getJSONObject("new_terms");
                        if (newTerms.has("revision"))
                            params.setNewTerms(newTerms.getString("revision"));

                        if (newTerms.has("url"))
                            params.setTermsUrl(newTerms.getString("url"));
                    }

                    if (body.has("no_account_password"))
                        params.setNoAccountPassword(body.getBoolean("no_account_password"));
                }

                // OkHttp calls back on its own worker thread, so the listener is reached through a
                // Handler on the main looper.
                new Handler(ctx.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mNotificationListener.onRequestCompleted(params);
                    }
                });
            }

            @Override
            public void onError(ResponseError error, Object data, final NotificationType type)
            {
                Log.d("http", "onHttpError");

                // decodifico l'errore e notifico il listener
                final NotificationParams params = new NotificationParams();
                // Errors carry only the type, the agent and the ResponseError; the data argument
                // is not copied into params.
                params.setType(NotificationParams.getNotificationTypeFromNumericValue(type.ordinal()));
                params.setAgent(NotificationParams.NotificationAgent.NOTIFICATION_AGENT_MAS);
                params.setError(error);

                new Handler(ctx.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mNotificationListener.onRequestCompleted(params);
                    }
                });
            }
        };
    }

    /**
     * Returns the sequence number it sent so the caller can match the reply;
     * NOTIFICATION_GET_CHANNELS is the only GET sent without X-Authorization.
     */
    protected String sendGetRequest(String path, NotificationType type, Callback listener)
    {
        // filler x-sequence-number
        String sequence = getNextSequence();

        // preparo la get request
        Request request = null;
        switch (type)
        {
            case NOTIFICATION_GET_CHANNELS:
                // headers(mHeaders) must come before the header() calls, or it would wipe out the
                // sequence and authorization values.
                request = new Request.Builder()
                        .url(this.getHttpServer(type) + path)
                        .tag(type)
                        .headers(mHeaders)
                        .header("X-Sequence-Number", sequence)
                        .build();
                break;

            default:
                request = new Request.Builder()
                .url(this.getHttpServer(type) + path)
                .tag(type)
                .headers(mHeaders)
                .header("X-Sequence-Number", sequence)
                .header("X-Authorization", auth)
                .build();
                break;
        }

        // chiamata asincrona
        mHttpClient.newCall(request).enqueue((listener == null) ? mResponseListener : listener);
        return sequence;
    }

    /**
     * Same as the authorized GET but uses DELETE and does not return the sequence.
     */
    protected void sendDeleteRequest(String path, NotificationType type, Callback listener)
    {
        // filler x-sequence-number
        String sequence = getNextSequence();

        // preparo la delete request
        Request request = new Request.Builder()
                .url(this.getHttpServer(type) + path)
                .tag(type)
                .headers(mHeaders)
                .header("X-Sequence-Number", sequence)
                .header("X-Authorization", auth)
                .delete()
                .build();

        // chiamata asincrona
        mHttpClient.newCall(request).enqueue((listener == null) ? mResponseListener : listener);
    }

    protected void sendPutRequest(String path, RequestBody content, NotificationType type, ResponseListener listener)
    {
        // filler x-sequence-number
        String sequence = getNextSequence();

        // preparo la put request
        Request request = new Request.Builder()
                .url(this.getHttpServer(type) + path)
                .tag(type)
                .headers(mHeaders)
                .header("X-Sequence-Number", sequence)
                .header("X-Authorization", auth)
                .put(content)
                .build();

        // chiamata asincrona
        mHttpClient.newCall(request).enqueue((listener == null) ? mResponseListener : listener);
    }

    protected void sendPostRequest(String path, RequestBody content, NotificationType type, ResponseListener listener)
    {
        // A null sequence makes the five-argument overload draw a new one.
        this.sendPostRequest(null, path, content, type, listener);
    }

    /**
     * A non-null sequence is sent unchanged, so a caller can reuse a value it got earlier from
     * getNextSequence.
     */
    protected void sendPostRequest(String sequence, String path, RequestBody content, NotificationType type, ResponseListener listener)
    {
        // filler x-sequence-number
        if (sequence == null)
            sequence = getNextSequence();

        // preparo la post request
        Request request = new Request.Builder()
                .url(this.getHttpServer(type) + path)
                .tag(type)
                .headers(mHeaders)
                .header("X-Sequence-Number", sequence)
                .header("X-Authorization", auth)
                .post(content)
                .build();

        // chiamata asincrona
        mHttpClient.newCall(request).enqueue((listener == null) ? mResponseListener : listener);
    }

    /**
     * Same as sendPostRequest except that no X-Authorization header is sent.
     */
    protected void sendPostRequestWithoutAuth(String sequence, String path, RequestBody content, NotificationType type, ResponseListener listener)
    {
        // filler x-sequence-number
        if (sequence == null)
            sequence = getNextSequence();

        // preparo la post request
        Request request = new Request.Builder()
                .url(this.getHttpServer(type) + path)
                .tag(type)
                .headers(mHeaders)
                .header("X-Sequence-Number", sequence)
                .post(content)
                .build();

        // chiamata asincrona
        mHttpClient.newCall(request).enqueue((listener == null) ? mResponseListener : listener);
    }


    /**
     * Concatenates the incremented counter and the current time in milliseconds with no separator,
     * so counter 7 and 1234 ms give "71234"; Locale.ENGLISH keeps the digits ASCII whatever the
     * device locale.
     */
    protected String getNextSequence()
    {
        mSequence++;
        return String.format(Locale.ENGLISH, "%d%d", mSequence, System.currentTimeMillis());
    }

    protected static MediaType getBodyContentType()
    {
        return MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Returns the same base for every type; the path is appended with no separator, so either the
     * base or the path must supply the slash.
     */
    protected String getHttpServer(NotificationType type)
    {
        return mHttpServer;
    }

    protected void setAuthorizationHeader(String authorization)
    {
        this.auth = authorization;
    }

    protected String getAuthorizationHeader()
    {
        return this.auth;
    }

    /**
     * When DEBUG is on, logs each call before and after it runs; elapsed time is nanoseconds
     * divided by 1e6, so 25,300,000 ns prints as 25.3ms.
     */
    private class LoggingInterceptor implements Interceptor
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();

            long t1 = System.nanoTime();
            if (AppController.DEBUG)
                Log.d("OKHTTPLOG", String.format("Sending %s request X-Sequence-Number: %s - url: %s", request.method(), request.header("X-Sequence-Number"), request.url()));

            Response response = chain.proceed(request);

            long t2 = System.nanoTime();
            if (AppController.DEBUG)
                Log.d("OKHTTPLOG", String.format("Received response for %s X-Sequence-Number: %s url: %s in %.1fms", request.method(), request.header("X-Sequence-Number"),  response.request().url(), (t2 - t1) / 1e6d));

            return response;
        }
    }

    private class RetryInterceptor implements Interceptor
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();
            Response response = chain.proceed(request);
            Random rand = new Random();
            double[] retryDelays = {1000.0, 1000.0, 3000.0};
            // At most three retries, so a request is sent at most four times; retryDelays holds
            // the base delay in ms for each retry.
            int tryCount = 0;

            // Only status 409 is retried; every other status, success or failure, is returned at
            // once.
            while (!response.isSuccessful() && (response.code() == 409) && tryCount < 3)
            {
                try
                {
                    if (AppController.DEBUG)
                        Log.e("OKHTTPLOG", String.format("RetryInterceptor %s request X-Sequence-Number: %s - url: %s", request.method(), request.header("X-Sequence-Number"), request.url()));

                    if (AppController.DEBUG)
                        Log.e("OKHTTPLOG", "Request is not successful - " + tryCount);

                    // The delay is |gaussian·200 + base|, clamped to 300–3000 ms: on the first
                    // retry a draw of -0.5 gives 900 ms, and on the third a draw of 1.2 gives
                    // 3240, which is capped to 3000.
                    int sleepVal = (int)Math.max(Math.min(Math.abs(rand.nextGaussian() * 200.0 + retryDelays[tryCount]), 3000.0), 300.0);

                    if (AppController.DEBUG)
                        Log.e("OKHTTPLOG", "Request sleep: " + sleepVal);

                    // Sleeps on the OkHttp thread that runs this call.
                    Thread.sleep(sleepVal);

                    if (AppController.DEBUG)
                        Log.e("OKHTTPLOG", "Request proceed: " + tryCount);

                    // The previous response is closed before proceeding again so that its
                    // connection is released.
                    response.close();
                    response = chain.proceed(request);
                    tryCount++;
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // Restores the interrupt flag and returns the last 409 response without
                    // further retries.
                    Thread.currentThread().interrupt();
                    break;
                }
            }

            return response;
        }
    }

    /**
     * Only onRequestCompleted is called in this class, from both the success and the error paths
     * of mResponseListener.
     */
    public interface ServiceNotificationListener
    {
        void onRequestStarted(NotificationParams params);
        void onRequestCompleted(NotificationParams params);
        void onMissingAuthentication();
    }

    public interface ServiceUserAgent
    {
        String getRealm();
        String getAppVersion();
        String getMasServer();
    }
}
