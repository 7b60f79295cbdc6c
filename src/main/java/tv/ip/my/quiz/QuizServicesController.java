/*
 * Sends quiz calls (create a session, answer a question, use a life, fetch results) as
 * asynchronous OkHttp requests to a configured base URL, and hands each outcome to the caller's
 * listener. The constructor derives a master token from the app ID and a SHA-1 of the key. It also
 * builds one shared client whose interceptor retries 5xx replies and exceptions with short pauses.
 * A finished flag gates every request method, so after finish() they send nothing until restart()
 * clears it. finish() also evicts pooled connections on a background thread.
 */
package tv.ip.my.quiz;

import tv.ip.my.util.NotificationType;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.security.MessageDigest;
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

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.NotificationParams;

public class QuizServicesController {

    /**
     * Set by finish() and cleared by restart(); while true, every request method returns at once.
     */
    private boolean finished;
    private OkHttpClient mHttpClient;
    private Headers headers;
    private String baseUrl;
    private String masToken;

    public QuizServicesController(String appID, String key, String url) throws Exception {
        //create master token
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        // key.getBytes() uses the platform default charset, so for non-ASCII keys the digest
        // depends on that charset.
        byte[] sha1Hash = md.digest(key.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : sha1Hash) {
            // %02x keeps leading zeros, so the 20-byte digest always becomes 40 hex characters;
            // byte 0x0a gives "0a", not "a".
            sb.append(String.format("%02x", b));
        }
        // The token takes the form sha1:<appID>:<40 uppercase hex chars>, and only createSession
        // sends it.
        this.masToken = String.format("sha1:%s:%s", appID, sb.toString().toUpperCase());
        this.finished = false;
        // Each timeout applies per attempt, and the interceptor can make up to five attempts
        // within one call.
        this.mHttpClient = new OkHttpClient.Builder()
                .readTimeout(15L, TimeUnit.SECONDS)
                .writeTimeout(15L, TimeUnit.SECONDS)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor())
                .build();

        headers = new Headers.Builder().add("content-type", "application/json").build();
        this.baseUrl = url;
    }

    public void restart() {
        this.finished = false;
    }

    public void finish() {
        // A repeated finish() returns early, so eviction is scheduled once until restart() is
        // called.
        if (finished)
            return;
        this.finished = true;
        // The eviction runs off the caller's thread; shutdown() below still lets the queued task
        // run and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (AppController.DEBUG) Log.d("OKHTTP-QUIZLOG", "QuizServicesController->finish()");
                // This closes idle pooled connections; it does not cancel calls that are already
                // enqueued.
                mHttpClient.connectionPool().evictAll();
            }
        });
        executor.shutdown();
    }

    private static MediaType getBodyContentType() {
        final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        return MEDIA_TYPE;
    }

    public void createSession(int quizId, ResponseListener listener) {
        // The call is dropped silently, so the listener is never invoked.
        if (this.finished)
            return;
        // /quiz/session?mas_token=$mas_token -> POST
        String url = "/quiz/session?mas_token=" + this.masToken;
        final JSONObject body = new JSONObject();
        try {
            body.put("quiz_id", quizId);
            // req_id is the wall-clock time in milliseconds, so two requests made in the same
            // millisecond share a value.
            body.put("req_id", System.currentTimeMillis());
        } catch (JSONException e) {
            // If put fails, whatever was added so far is still sent.
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(getBodyContentType(), body.toString());

        Request request = new Request.Builder()
                .url(baseUrl + url)
                .headers(headers)
                .post(requestBody)
                .tag(NotificationType.NOTIFICATION_QUIZ)
                .build();
        if (AppController.DEBUG) Log.d("QUIZLOG", request.toString() + " - body: " + body.toString());
        // enqueue runs the call, including every retry, on OkHttp's dispatcher thread, so the
        // listener's callbacks arrive off the caller's thread.
        mHttpClient.newCall(request).enqueue(listener);
    }

    public void sendAnswer(String skey, int questionId, int option, ResponseListener listener) {
        if (this.finished)
            return;
        // /quiz/answer?skey=$skey -> POST
        String url = "/quiz/answer?skey=" + skey;
        final JSONObject body = new JSONObject();
        try {
            body.put("question_id", questionId);
            body.put("option", option);
            body.put("req_id", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(getBodyContentType(), body.toString());

        Request request = new Request.Builder()
                .url(baseUrl + url)
                .headers(headers)
                .post(requestBody)
                .tag(NotificationType.NOTIFICATION_QUIZ)
                .build();
        if (AppController.DEBUG) Log.d("QUIZLOG", request.toString() + " - body: " + body.toString());
        mHttpClient.newCall(request).enqueue(listener);
    }

    public void useLive(String skey, ResponseListener listener) {
        if (this.finished)
            return;
        // /quiz/life?skey=$skey -> POST
        String url = "/quiz/life?skey=" + skey;
        final JSONObject body = new JSONObject();
        try {
            body.put("req_id", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(getBodyContentType(), body.toString());

        Request request = new Request.Builder()
                .url(baseUrl + url)
                .headers(headers)
                .post(requestBody)
                .tag(NotificationType.NOTIFICATION_QUIZ)
                .build();
        if (AppController.DEBUG) Log.d("QUIZLOG", request.toString() + " - body: " + body.toString());
        mHttpClient.newCall(request).enqueue(listener);
    }

    public void getResult(int quizId, ResponseListener listener) {
        if (this.finished)
            return;
        // /quiz/{quiz_id}/result -> GET
        String url = "/quiz/" + quizId + "/result";
        Request request = new Request.Builder()
                .url(baseUrl + url)
                .headers(headers)
                .get()
                .tag(NotificationType.NOTIFICATION_QUIZ)
                .build();
        if (AppController.DEBUG) Log.d("QUIZLOG", request.toString());
        mHttpClient.newCall(request).enqueue(listener);
    }

    /**
     * The interceptor is added as an application interceptor, so each proceed() below repeats the
     * whole network exchange.
     */
    private class RetryInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (AppController.DEBUG) {
                Log.d("OKHTTPLOG-QUIZLOG", String.format("RetryInterceptor %s request X-Sequence-Number: %s - url: %s", request.method(), request.header("X-Sequence-Number"), request.url()));
            }
            Response response = null;
            boolean responseOK = false;
            // These are the pauses before retries 1 to 3; later indexes fall back to 1000 ms
            // below.
            int[] sleep = new int[]{300, 500, 600};
            int tryCount = 0;
            // There are at most five attempts (tryCount 0 to 4), each followed by a pause when not
            // OK.
            while (!responseOK && tryCount < 5) {
                try {
                    if (response != null) {
                        response.close();
                        response = null;
                    }
                    response = chain.proceed(request);
                    // Any code under 500, including 4xx, ends the loop; only 5xx replies or
                    // exceptions lead to a retry.
                    responseOK = response.code() < 500;
                    if (AppController.DEBUG) Log.e("OKHTTPLOG-QUIZLOG", "RetryInterceptor: response: " + response.message());
                } catch (Exception e) {
                    if (AppController.DEBUG) Log.e("OKHTTPLOG-QUIZLOG", "RetryInterceptor: exception: " + e.getMessage());
                    // give up when the last attempt failed; an earlier 5xx response is closed
                    // before each new attempt
                    if (tryCount >= 4 && response == null) {
                        throw e;
                    }
                } finally {
                    if (!responseOK) {
                        if (AppController.DEBUG) Log.e("OKHTTPLOG-QUIZLOG", "RetryInterceptor: Request is not successful - " + tryCount);
                        int sleepTime = 1000;
                        try {
                            // Index 3 or 4 is out of range, and the caught exception leaves 1000.
                            // The pauses are therefore 300, 500, 600, 1000 and 1000 ms.
                            sleepTime = sleep[tryCount];
                        } catch (Exception e) { }
                        if (AppController.DEBUG) Log.e("OKHTTPLOG-QUIZLOG", "RetryInterceptor: sleep: " + sleepTime);
                        try {
                            Thread.sleep(sleepTime);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            // Interrupted with no response in hand, the call fails as an I/O
                            // interruption. Otherwise the loop breaks and the last 5xx response is
                            // returned.
                            if (response == null) {
                                throw new InterruptedIOException();
                            }
                            break;
                        }
                        if (AppController.DEBUG) Log.e("OKHTTPLOG-QUIZLOG", "Request proceed: " + tryCount);
                        tryCount++;
                    }
                }
            }
            // If all five attempts were 5xx, the last 5xx response is returned still open, and the
            // listener receives it as a normal response.
            return response;
        }
    }
}
