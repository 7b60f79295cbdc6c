/*
 * Holds the client state of one live quiz and sends its requests to the quiz server. applySession
 * resets that state when a session for a new quiz id arrives, builds the current question from the
 * session JSON and posts a session request. submitAnswer posts the chosen option under the session
 * key. Questions are kept in a map keyed by id and read through getQuestion. The shared handler
 * and timerRunnable run QuizTimerRunnable work on the looper of the thread that created the
 * manager. showNotification raises a system notification only while the host activity is not in
 * the foreground.
 */
package tv.ip.my.quiz;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Pattern;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.data.BuilderAppender;
import tv.ip.box.R;
import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.ResultCallback;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.NotificationType;

public final class QuizManager {
    public final QuizListener listener;
    /**
     * Taken from the chat controller at construction; it stays null when that lookup throws,
     * because the exception is only reported.
     */
    public final androidx.emoji2.text.StateHolder config;
    public final Handler handler;
    public final QuizTimerRunnable timerRunnable;
    public int state;
    /**
     * Empty until it is set outside this class; submitAnswer sends nothing while it is null or
     * empty.
     */
    public String sessionKey = "";
    public final String quizKey;
    /**
     * Zero means no quiz yet; applySession ignores a session whose quiz_id equals this value.
     */
    public int quizId = 0;
    public int lastAnswer = 0;
    public int seq = 0;
    public final androidx.collection.ArrayMap questions;
    public boolean sessionStarted = false;
    public int selectedOption = -1;
    /**
     * Never below 5000 ms once a session is applied, because applySession floors lifes_timeout at
     * that value.
     */
    public int lifesTimeoutMillis = 5000;
    public int players = 0;
    public boolean ready = true;
    public boolean finished = false;
    public boolean hasError = false;
    /**
     * Set by every submitAnswer call, including calls that send nothing because there is no
     * session key.
     */
    public QuizRequestArgs pendingAnswer = null;
    /**
     * Id of a question waiting to be shown with its timer, paired with timeoutStartTime;
     * QuizTimerRunnable reads and clears both, and 0 means nothing is pending.
     */
    public int timeoutQuestionId = 0;
    public long timeoutStartTime = 0;
    /**
     * Id of a question waiting for its result view; QuizTimerRunnable resets it to 0 when it
     * handles it.
     */
    public int answerTimeoutQuestionId = 0;

    public QuizManager(HostActivity listener, String quizKey) {
        this.listener = listener;
        questions = new androidx.collection.ArrayMap();
        androidx.emoji2.text.StateHolder httpHelper = null;
        try {
            httpHelper = ChatController.instance.getHttpHelper();
        } catch (Exception e) {
            kotlinx.coroutines.AppHelpers.reportException(e);
        }
        config = httpHelper;
        this.state = 1;
        this.quizKey = quizKey;
        // Looper.myLooper() binds the handler to the looper of the constructing thread, so the
        // manager must be built on a thread that has one.
        this.handler = new Handler(Looper.myLooper());
        // The shared timer task is the kind-0 QuizTimerRunnable, which also removes itself from
        // this handler when it runs.
        this.timerRunnable =  new QuizTimerRunnable(this, 0);
    }

    /**
     * Turns a JSON error body into a list of maps with the keys field, cause and value, each
     * defaulting to an empty string. Null or unparsable input is reported and gives an empty list,
     * and entries of errors that are not objects are skipped. For example,
     * {"errors":[{"field":"name","cause":"empty"}]} yields one map whose value is an empty string.
     */
    static public ArrayList parseErrors(String errorBody) {
        ArrayList errors = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(errorBody.toString());
        } catch (Exception e) {
            kotlinx.coroutines.AppHelpers.reportException(e);
        }
        if(jsonObject != null) {
            JSONArray errorList = jsonObject.optJSONArray("errors");
            if (errorList != null) {
                for (int errIdx = 0; errIdx < errorList.length(); errIdx++) {
                    JSONObject errorObj = errorList.optJSONObject(errIdx);
                    if (errorObj != null) {
                        androidx.collection.SimpleArrayMap error = new androidx.collection.ArrayMap();
                        error.put("field", errorObj.optString("field", ""));
                        error.put("cause", errorObj.optString("cause", ""));
                        error.put("value", errorObj.optString("value", ""));
                        errors.add(error);
                    }
                }
            }
        }
        return errors;
    }
    /**
     * A string that is not valid JSON is reported and changes nothing. A session that repeats the
     * current quiz id also returns early, so its question is not rebuilt and no request is sent.
     */
    public final void applySession(String sessionObject) {
        JSONObject session;
        try {
            session = new JSONObject(sessionObject);
        } catch (JSONException e) {
            kotlinx.coroutines.AppHelpers.reportException(e);
            return;
        }
        // A missing quiz_id reads as 0, which matches the initial quizId, so such a session is
        // dropped while no quiz has been applied.
        int newQuizId = session.optInt("quiz_id");
        if(this.quizId == newQuizId) {
            return;
        }
        // Switching quiz resets the state, drops every question of the old quiz and marks the
        // session as not started.
        this.state = 1;
        this.questions.clear();
        this.sessionStarted = false;
        this.quizId = newQuizId;
        if (session.has("players")) {
            try {
                this.players = session.getInt("players");
            } catch (JSONException e) {
                kotlinx.coroutines.AppHelpers.reportException(e);
            }
        }
        // Example: a lifes_timeout of 3000, or none at all, gives 5000, while 8000 is kept.
        this.lifesTimeoutMillis= Math.max(session.optInt( "lifes_timeout", 0), 5000);
        int questionId = session.optInt("question_id", 0);
        int seq = session.optInt("seq", 0);
        this.seq = seq;
        int answerQuestion = session.optInt("answer_question", -1);
        // Only a non-zero question_id creates a question; otherwise the map stays empty after the
        // reset above.
        if (questionId != 0) {
            QuizQuestion question = new QuizQuestion();
            question.hasAnswered = false;
            // Durations under 9000 ms are raised to 9000, so a duration of 5000 becomes 9000.
            question.timerDuration = Math.max(session.optInt( "duration", 0), 9000);
            question.id = questionId;
            question.answerCount = seq;
            question.hint = session.optString( "text");
            question.lifeAllowed = !session.optBoolean("lifes_disallowed", false);
            // The stored answer_option is restored only when answer_question is non-zero and names
            // this same question.
            if (answerQuestion != 0 && questionId == answerQuestion) {
                question.selectedIndex = session.optInt("answer_option", -1);
            }
            question.options.clear();
            JSONArray options = session.optJSONArray("options");
            if (options != null) {
                for (int o = 0; o < options.length(); o++) {
                    QuizAnswer answer = new QuizAnswer();
                    answer.text = options.optString(o);
                    // Option ids are their positions in the options array, starting at 0.
                    answer.id = o;
                    question.options.add(answer);
                }
            }
            this.questions.put(question.id, question);
        }
        // The response is handled asynchronously by a ResultCallback built with kind 8 and the raw
        // session string.
        ResultCallback callback = new ResultCallback(this, 8, sessionObject);
        androidx.emoji2.text.StateHolder config = this.config;
        // The request is built and enqueued only while config.a is false; the local state set
        // above is applied either way.
        if (!config.a) {
            String path = "/quiz/session?mas_token=" + ((String) config.c);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("quiz_id", newQuizId);
                jsonObject.put("req_id", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();
            okhttp3.RequestBody body = okhttp3.RequestBody.create(json, okhttp3.MediaType.parse("application/json; charset=utf-8"));
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(((String) config.b) + path);
            builder.headers((okhttp3.Headers) config.d_2);
            builder.post(body);
            // The tag is stored under the Object class key, so code that handles the request can
            // read it back with Request.tag.
            builder.tag(Object.class, NotificationType.NOTIFICATION_QUIZ);
            okhttp3.Request request = builder.build();
            request.toString();
            jsonObject.toString();
            ((okhttp3.OkHttpClient) config.e_2).newCall(request).enqueue(callback);
        }
    }

    /**
     * Returns null for an unknown id; the int key is boxed to Integer for the map lookup.
     */
    public final QuizQuestion getQuestion(int questionId) {
        QuizQuestion question = null;
        if(this.questions  != null && this.questions.containsKey(questionId)) {
            question = (QuizQuestion) this.questions.getOrDefault(questionId, null);
        }
        return question;
    }
    /**
     * Posts the chosen option for a question of the current quiz to /quiz/answer, with the session
     * key in the query and req_id set to the current time. The reply goes to a QuizRequestCallback
     * of kind 1 that carries the question, the option and the caller's callback.
     */
    public final void submitAnswer(int questionId, int answerId,  androidx.core.content.res.ApiCallback onResultCallback) {
        this.pendingAnswer =  new QuizRequestArgs(this.quizId, questionId, answerId,  onResultCallback, this);
        // Without a session key the answer is only recorded in pendingAnswer, and nothing is sent.
        if (this.sessionKey == null || this.sessionKey.isEmpty()) {
            return;
        }
        QuizRequestCallback callback = new QuizRequestCallback(questionId, answerId, 1, onResultCallback, this);
        androidx.emoji2.text.StateHolder config = this.config;
        // As in applySession, nothing is sent while config.a is true.
        if (!config.a) {
            String path = BuilderAppender.concat("/quiz/answer?skey=", this.sessionKey);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("question_id", questionId);
                jsonObject.put("option", answerId);
                jsonObject.put("req_id", System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String json = jsonObject.toString();
            okhttp3.RequestBody body = okhttp3.RequestBody.create(json, okhttp3.MediaType.parse("application/json; charset=utf-8"));
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
            builder.url(((String) config.b) + path);
            builder.headers((okhttp3.Headers) config.d_2);
            builder.post(body);
            builder.tag(Object.class, NotificationType.NOTIFICATION_QUIZ);
            okhttp3.Request request = builder.build();
            request.toString();
            jsonObject.toString();
            ((okhttp3.OkHttpClient) config.e_2).newCall(request).enqueue(callback);
        }
    }

    public final void showNotification(WeakReference<Context> context, String title, String text) {
        if (((HostActivity) listener).isInForeground) {
            return;
        }
        PackageManager pm = context.get().getPackageManager();
        String packageName = "tv.ip.box";
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        // A random request code keeps each PendingIntent separate from earlier ones. From Android
        // 12 a mutability flag is required, hence FLAG_MUTABLE on those versions.
        PendingIntent pendingIntent = PendingIntent.getActivity(context.get(), new Random().nextInt(),launchIntent,Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT);
        NotificationManager notificationManager = (NotificationManager)context.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8; creating the channel again with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel pushNotificationChannel = new NotificationChannel("quiz_notification_channel", context.get().getString(R.string.quiz_notification_channel), NotificationManager.IMPORTANCE_HIGH);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(pushNotificationChannel);
            }
        }
        androidx.core.app.NotificationCompat.Builder notification = new androidx.core.app.NotificationCompat.Builder(context.get(), "quiz_notification_channel");
        notification.setSmallIcon(R.drawable.ic_logo_white_36dp);
        notification.setColor(androidx.core.content.ContextCompat.getColor(context.get(), R.color.listTitleColor));
        notification.setAutoCancel(true);
        notification.setDefaults(androidx.core.app.NotificationCompat.DEFAULT_ALL);
        notification.setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC);
        notification.setContentTitle(title);
        notification.setCategory("event");
        notification.setDefaults(androidx.core.app.NotificationCompat.DEFAULT_ALL);
        notification.setPriority(androidx.core.app.NotificationCompat.PRIORITY_HIGH);
        notification.setContentIntent(pendingIntent);
        notification.setContentText(text);
        // Without a notification manager, the built notification is dropped.
        if (notificationManager == null) {
            return;
        }
        try {
            // Using the hash of the quiz key as the id makes each new notification for this quiz
            // replace the previous one; errors from notify are swallowed.
            notificationManager.notify(this.quizKey.hashCode(), notification.build());
        } catch (Exception ignored) {
        }
    }
}
