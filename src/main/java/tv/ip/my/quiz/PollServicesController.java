/*
 * Sends poll HTTP calls to a base URL with OkHttp: creating a session, answering, fetching results
 * and matches, and rating a matched user. The constructor derives a mas token from the API key and
 * a SHA-1 of the secret. It also builds one shared client with 15 s timeouts and a retry
 * interceptor, and fixes the JSON and User-Agent headers used by every request. Each call method
 * is asynchronous: it builds the request, logs it and enqueues it with the caller's
 * ResponseListener as the callback. A finished flag makes every call a silent no-op after finish()
 * until restart().
 */
package tv.ip.my.quiz;

import tv.ip.my.util.NotificationType;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.NotificationParams;

public class PollServicesController {

    private final String TAG = "POLLLOG";
    /**
     * Sent as a query parameter on session and rate requests, and masked when those URLs are
     * logged.
     */
    private String masToken;
    private String baseUrl;
    /**
     * While true, every request method returns without calling its listener.
     */
    private boolean finished;
    private OkHttpClient mHttpClient;
    private Headers headers;

    public PollServicesController(String xMasAPIKey, String xMasAPISecret, String baseUrl) throws Exception {

        // mas-token
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        byte[] bt = sha1.digest(xMasAPISecret.getBytes());
        StringBuilder mstb = new StringBuilder();
        // SHA-1 yields 20 bytes, which this loop turns into 40 lowercase hex digits, two per byte
        // via %02x.
        for (byte b : bt) {
            mstb = mstb.append(String.format("%02x", b));
        }
        String hexToken = mstb.toString();
        // The token has the form sha1:<key>:<40 upper-case hex digits>.
        masToken = String.format("sha1:%s:%s", xMasAPIKey, hexToken.toUpperCase());

        finished = false;

        // One client serves all requests so connections are pooled; finish() evicts that pool.
        mHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor())
                .build();

        // Locale.ENGLISH keeps the %d SDK number in ASCII digits; the result looks like
        // <name>/<version> (Android/<sdk>).
        String userAgent = String.format(Locale.ENGLISH, "%s/%s (Android/%d)", AppController.getInstance().getAppSettings().getAppName(), AppController.getInstance().getAppSettings().getAppVersion(), Build.VERSION.SDK_INT);

        // Each request applies these through Request.Builder.headers, which replaces all headers
        // on that builder.
        headers = new Headers.Builder().add("content-type", "application/json")
                .add("User-Agent", userAgent)
                .build();

        this.baseUrl = baseUrl;
    }

    private static MediaType getBodyContentType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

    /**
     * Allows requests again after finish(); the client is kept, and its pool was only emptied.
     */
    public void restart() {
        finished = false;
    }

    public void finish() {

        // Repeated calls do nothing until restart() clears the flag.
        if (finished) {
            return;
        }

        finished = true;

        // evictAll closes pooled sockets, which is network work, so it runs on a one-off
        // background thread; shutdown lets that task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (AppController.DEBUG) Log.d("OKHTTP-" + TAG, "PollServicesController->finish()");
                mHttpClient.connectionPool().evictAll();
            }
        });
        executor.shutdown();

    }

    public void createSession(int pollId, Set<PollController.PollRequirements> requirements, int age, String gender, String location, ResponseListener responseListener) {

        if (finished) {
            return;
        }

        // Session and rate calls authenticate with the mas token, while answer and match calls use
        // the session key skey.
        String path = "/poll/session?mas_token=" + masToken;

        JSONObject data = new JSONObject();
        try {
            data.put("poll_id", pollId);
            // req_id is the current time in milliseconds.
            data.put("req_id", System.currentTimeMillis());
            // Only the profile fields listed in requirements are sent, and requirements must not
            // be null.
            if (requirements.contains(PollController.PollRequirements.AGE)) {
                data.put("age", age);
            }
            if (requirements.contains(PollController.PollRequirements.GENDER)) {
                data.put("gender", gender);
            }
            if (requirements.contains(PollController.PollRequirements.LOCATION)) {
                // location must be JSON array text; otherwise the JSONException is caught below
                // and the request still goes out without a location field.
                data.put("location", new JSONArray(location));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(getBodyContentType(), data.toString());
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .post(body)
                .tag(NotificationType.NOTIFICATION_POLL)
                .build();

        Log.d(TAG, request.toString().replace(masToken, "***") + " - body: " + data.toString());
        // enqueue runs the call on OkHttp's dispatcher threads, so the listener's callbacks arrive
        // off the main thread.
        mHttpClient.newCall(request).enqueue(responseListener);

    }

    public void sendAnswer(String skey, int questionId, int answer, ResponseListener responseListener) {

        if (finished) {
            return;
        }

        // skey comes from the session; the body holds the question id and the chosen option index.
        String path = "/poll/answer?skey=" + skey;

        JSONObject data = new JSONObject();
        try {
            data.put("question_id", questionId);
            data.put("option", answer);
            data.put("req_id", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(getBodyContentType(), data.toString());
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .post(body)
                .tag(NotificationType.NOTIFICATION_POLL)
                .build();

        Log.d(TAG, request.toString() + " - body: " + data.toString());
        mHttpClient.newCall(request).enqueue(responseListener);

    }

    public void getResult(int pollId, ResponseListener responseListener) {

        if (finished) {
            return;
        }

        // Results are fetched by poll id alone, with no token or session key.
        String path = "/poll/" + pollId + "/result";
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .get()
                .tag(NotificationType.NOTIFICATION_POLL)
                .build();
        Log.d(TAG, request.toString());
        mHttpClient.newCall(request).enqueue(responseListener);

    }

    public void getMatches(String skey, ResponseListener responseListener) {

        if (finished) {
            return;
        }

        String path = "/poll/match?skey=" + skey;
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .get()
                .tag(NotificationType.NOTIFICATION_POLL)
                .build();
        Log.d(TAG, request.toString());
        mHttpClient.newCall(request).enqueue(responseListener);

    }

    public void discardMatch(String userId, String skey, ResponseListener responseListener) {

        if (finished) {
            return;
        }

        // Same endpoint as acceptMatch; only the body key differs, dislikes here and likes there.
        String path = "/poll/rate?skey=" + skey + "&mas_token=" + masToken;

        JSONObject data = new JSONObject();
        try {
            data.put("dislikes", userId);
            data.put("req_id", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(getBodyContentType(), data.toString());
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .post(body)
                .tag(NotificationType.NOTIFICATION_POLL)
                .build();

        Log.d(TAG, request.toString().replace(masToken, "***"));
        mHttpClient.newCall(request).enqueue(responseListener);

    }

    public void acceptMatch(String userId, String skey, ResponseListener responseListener) {

        if (finished) {
            return;
        }

        String path = "/poll/rate?skey=" + skey + "&mas_token=" + masToken;

        JSONObject data = new JSONObject();
        try {
            data.put("likes", userId);
            data.put("req_id", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(getBodyContentType(), data.toString());
        Request request = new Request.Builder()
                .url(baseUrl + path)
                .headers(headers)
                .post(body)
                .tag(NotificationType.NOTIFICATION_POLL)
                .build();

        Log.d(TAG, request.toString().replace(masToken, "***"));
        mHttpClient.newCall(request).enqueue(responseListener);

    }

    /**
     * Retries a request for up to five attempts while it throws or returns a 5xx status; any
     * status below 500, including 4xx, ends the loop at once.
     */
    private class RetryInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();

            if (AppController.DEBUG) Log.d("OKHTTPLOG-" + TAG, String.format("RetryInterceptor %s request X-Sequence-Number: %s - url: %s", request.method(), request.header("X-Sequence-Number"), request.url()));

            boolean responseOK = false;
            int tryCount = 0;
            int sleepMs = 1000;
            // Waits after failed attempts one to three are 300, 500 and 600 ms. Later lookups fall
            // off the array, and the catch keeps the last value, so attempts four and five also
            // wait 600 ms.
            int[] sleepMsArray = {300, 500, 600};
            Response response = null;

            while (!responseOK && tryCount < 5) {

                try {
                    if (response != null) {
                        response.close();
                        response = null;
                    }
                    // Every attempt sends the same request object; an exception leaves response
                    // null for that round.
                    response = chain.proceed(request);
                    responseOK = response.code() < 500;
                    if (AppController.DEBUG) Log.e("OKHTTPLOG-" + TAG, "RetryInterceptor: response: " + response.message());
                } catch (Exception e) {
                    if (AppController.DEBUG) Log.e("OKHTTPLOG-" + TAG, "RetryInterceptor: exception: " + e.getMessage());
                    // Rethrows only on the fifth attempt; an earlier 5xx response is closed
                    // before each new attempt.
                    if (tryCount >= 4 && response == null) {
                        throw e;
                    }
                } finally {
                    // This block also runs when the exception is rethrown, so the last wait
                    // happens before the exception propagates.
                    if (!responseOK) {
                        if (AppController.DEBUG) Log.e("OKHTTPLOG-" + TAG, "RetryInterceptor: Request is not successful - " + tryCount);
                        try {
                            sleepMs = sleepMsArray[tryCount];
                        } catch (Exception e) {
                        }
                        if (AppController.DEBUG) Log.e("OKHTTPLOG-" + TAG, "RetryInterceptor: sleep: " + sleepMs);
                        try {
                            Thread.sleep(sleepMs);
                        } catch (InterruptedException ie) {
                            // Restores the interrupt flag. With no response to return, the call
                            // fails as an interrupted I/O; otherwise the last 5xx response is
                            // returned.
                            Thread.currentThread().interrupt();
                            if (response == null) {
                                throw new InterruptedIOException();
                            }
                            break;
                        }

                        if (AppController.DEBUG) Log.e("OKHTTPLOG-" + TAG, "Request proceed: " + tryCount);

                        tryCount++;
                    }
                }

            }

            // After five 5xx responses the last one is returned still open, for the caller to read
            // and close.
            return response;
        }
    }

}
