/*
 * Runs a live quiz poll for one chat channel. Text commands of the form "POLL <COMMAND> <json>"
 * arrive through onReceiveCommand and go to the session, question, result, hide and finish
 * handlers. A session is registered with the poll service only once the listener's age, gender and
 * location meet the poll's requirements. The service response supplies the skey that answers need,
 * moves the state from UNINITIALIZED to INITIALIZED, and then sends any answer and shows any
 * question or result that arrived earlier. Questions and results are kept in a map keyed by
 * question id, and the seq counter drops messages older than the last one seen.
 */
package tv.ip.my.quiz;

import tv.ip.my.util.NotificationType;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;

public class PollController {

    public static final String TAG = "POLLLOG";
    public static final String TAG_VIEW = "poll_view";

    /**
     * Supplies the user's age, gender and location, and shows, closes and finishes the poll
     * screens. Every handler calls into it, so it must be set before commands arrive.
     */
    private PollListener listener;
    /**
     * Stays null if the lookup in the constructor throws; later calls to it would then fail.
     */
    private PollServicesController svcCtrl;
    /**
     * Handlers check only for UNINITIALIZED. In that state, incoming questions and results are
     * deferred until the session response arrives; in any other state they are shown at once.
     */
    private PollState pollState;
    private Map<Integer, PollQuestion> questionMap;

    /**
     * Holds the last session body. onReceiveLocation and the retry paths replay it after resetting
     * pollId.
     */
    private String sessionBody = "";
    /**
     * These three are copied from the listener on each createSession call and are what
     * updateRequirements checks. Age 0 and empty strings count as unknown.
     */
    private int sessionAge = 0;
    private String sessionGender = "";
    private String sessionLocation = "";

    private final String channel;
    private String skey = "";
    /**
     * Holds the poll the session belongs to, with 0 meaning none. createSession skips a body whose
     * poll_id equals this value, so callers reset it to 0 to force a new request.
     */
    private int pollId = 0;
    /**
     * Records the id of the newest accepted question. sendAnswer retries only answers to this
     * question.
     */
    private int lastQuestionId = 0;
    /**
     * Holds the highest seq accepted so far. Questions and results with a lower seq are dropped,
     * but an equal seq passes.
     */
    private int lastQuestionSeq = 0;
    /**
     * Is set once FINISH has been handled for the current pollId, so repeated FINISH messages do
     * nothing. It is reset when a new session starts or when FINISH names another poll.
     */
    private boolean receivedFinish = false;
    private int playersCount = 0;
    private boolean isViewOpen = false;

    /**
     * Holds the latest answer the user chose, until the server confirms it. While set, it counts
     * as the user's answer in isQuestionAnswered and idQuestionAnswered.
     */
    private PendingAnswer pendingAnswer = null;

    /**
     * Stores the question to show once the session is initialized, or 0 for none.
     * pendingQuestionTs is the wall-clock time in milliseconds when it was deferred, and it is
     * used to skip questions that have grown stale.
     */
    private int pendingQuestionId = 0;
    private long pendingQuestionTs = 0;
    /**
     * Stores the question whose result screen waits for the session to be initialized, or 0 for
     * none.
     */
    private int pendingResultId = 0;

    /**
     * Both are TreeSets of an enum, so they iterate and print in declaration order: AGE, GENDER,
     * LOCATION. Entries in requires gather from session bodies and server errors, and only
     * onFinishReceived clears them.
     */
    private Set<PollRequirements> requires = new TreeSet<>();
    private Set<PollRequirements> missingRequirements = new TreeSet<>();

    /**
     * The service controller lookup is guarded so that a failure is only logged. The controller
     * starts in UNINITIALIZED with an empty question map.
     */
    public PollController(PollListener listener, String channel) {
        Log.d(TAG, "PollController constructor");
        this.listener = listener;
        questionMap = new ArrayMap<>();
        try {
            svcCtrl = AppController.getInstance().getPollServicesController();
        } catch (Exception e) {
            Logger.logException(e);
        }
        pollState = PollState.UNINITIALIZED;
        this.channel = channel;
    }

    /**
     * Needs at least three space-separated tokens. The first must be POLL in any letter case, and
     * the command match is case-sensitive. For "POLL RESULT {"poll_id":5}", the body passed on is
     * {"poll_id":5}. Unknown commands and shorter messages are ignored.
     */
    public void onReceiveCommand(String messageBody) {
        Log.d(TAG, "onReceiveCommand: " + messageBody);
        String[] parts = messageBody.split(" ");
        if (parts.length > 2) {
            String msgType = parts[0];
            if (msgType.equalsIgnoreCase("POLL")) {
                String command = parts[1];
                // Strips the prefix and keeps the rest as the body. Splitting on spaces would
                // break JSON text that contains spaces.
                String body = messageBody.replaceFirst(msgType + " " + command + " ", "");
                switch (command) {
                    case "START":
                        createSession(body);
                        break;
                    case "SESSION":
                        createSession(body);
                        break;
                    case "QUESTION":
                        onQuestionReceived(body);
                        break;
                    case "RESULT":
                        onResultReceived(body);
                        break;
                    case "FINISH":
                        onFinishReceived(body);
                        break;
                    case "HIDE":
                        onHideReceived(body);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Replays the last session body after the user supplies a location. Resetting pollId first
     * stops createSession from treating it as a repeat of the same poll.
     */
    public void onReceiveLocation() {
        Log.d(TAG, "onReceiveLocation");
        pollId = 0;
        createSession(sessionBody);
    }

    /**
     * Parses the body, resets per-poll state, and seeds an optional current question from the
     * body. It then checks requirements and either shows the missing-requirements dialog or asks
     * the service to create the session. The question and result handlers also call it with their
     * own bodies when a message names a new poll.
     */
    private void createSession(String messageBody) {
        sessionBody = messageBody;
        Log.d(TAG, "createSession: " + messageBody);
        JSONObject jObj;
        try {
            jObj = new JSONObject(messageBody);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        // optInt defaults to 0 here. A body without poll_id therefore matches the initial pollId
        // of 0 and returns early.
        final int pId = jObj.optInt("poll_id");
        if (pollId == pId) {
            Log.d(TAG, "createSession: SESSION ALREADY CREATED");
            return;
        }
        // Resets the state before the request is sent. Questions and results that arrive while the
        // request is in flight are then deferred rather than shown.
        pollState = PollState.UNINITIALIZED;
        questionMap.clear();
        receivedFinish = false;
        pollId = pId;

        // Adds to the existing set without clearing it, so requirements from an earlier poll
        // remain until onFinishReceived clears them. Unknown names are ignored.
        if (jObj.has("requires")) {
            JSONArray jRequires = jObj.optJSONArray("requires");
            for (int i = 0; i < jRequires.length(); i++) {
                String jRequire = jRequires.optString(i, "");
                switch (jRequire) {
                    case "age":
                        requires.add(PollRequirements.AGE);
                        break;
                    case "gender":
                        requires.add(PollRequirements.GENDER);
                        break;
                    case "location":
                        requires.add(PollRequirements.LOCATION);
                        break;
                }
            }
        }

        if (jObj.has("players")) {
            try {
                playersCount = jObj.getInt("players");
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

        final int qId = jObj.optInt("question_id", 0);
        // Taking seq from the session body means that a question body passed here passes the seq
        // check in onQuestionReceived that follows.
        lastQuestionSeq = jObj.optInt("seq", 0);
        final int answerId = jObj.optInt("answer_question", -1);

        // A body that carries a question_id seeds that question, so a later QUESTION or RESULT for
        // it finds an entry in the map.
        if (qId != 0) {
            PollQuestion question = new PollQuestion();
            question.setResult(false);
            // The duration is raised to at least 9000. For example, a duration of 4000 becomes
            // 9000, while 12000 stays 12000.
            question.setDuration(Math.max(jObj.optInt("duration", 0), 9000));
            question.setId(qId);
            question.setSeq(lastQuestionSeq);
            question.setText(jObj.optString("text"));
            // Restores the user's earlier answer only when answer_question names this same
            // question. answer_option falls back to -1, which means unanswered.
            if (answerId != 0 && qId == answerId) {
                int myAnswer = jObj.optInt("answer_option", -1);
                question.setMyAnswerIndex(myAnswer);
            }
            question.clearAnswerList();
            JSONArray options = jObj.optJSONArray("options");
            if (options != null) {
                for (int i = 0; i < options.length(); i++) {
                    PollOption response = new PollOption();
                    response.setText(options.optString(i));
                    response.setIndex(i);
                    question.addAnswer(response);
                }
            }
            questionMap.put(question.getId(), question);
        }

        sessionAge = listener.getAge();
        sessionGender = listener.getGender();
        sessionLocation = listener.getLocation();

        // Compares the freshly read profile values with requires. If any is missing, the session
        // request is not sent and the state stays UNINITIALIZED until a new attempt, such as
        // onReceiveLocation.
        updateRequirements();
        if (!missingRequirements.isEmpty()) {
            Log.e(TAG, "createSession: missing requirements: " + missingRequirements.toString());
            listener.showPollMissingRequirementsDialog(requires, missingRequirements);
            return;
        }

        svcCtrl.createSession(pId, requires, sessionAge, sessionGender, sessionLocation, new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {
                JSONObject jResponse = (JSONObject) response;
                // The payload may be wrapped in a "data" object; it is unwrapped when present.
                JSONObject jBody = jResponse.optJSONObject("body");
                if (jBody.has("data")) {
                    jBody = jBody.getJSONObject("data");
                }

                // Stores the response for this channel and poll, with the current time and, if
                // required, the location sent, only when matches_max is positive. The stored JSON
                // is wrapped again under "data".
                if (jBody.optInt("matches_max", 0) > 0) {
                    jBody.put("ts", AppController.getInstance().getCurrentTimeMillis());
                    if (requires.contains(PollRequirements.LOCATION)) {
                        jBody.put("location", sessionLocation);
                    }
                    JSONObject jData = new JSONObject();
                    jData.put("data", jBody);
                    MyDatabaseHelper.getInstance().setChannelPoll(channel, pollId, jData.toString());
                }

                // The skey is what sendAnswer needs. An empty value leaves answers pending.
                skey = jBody.optString("skey", "");
                final int qId = jBody.optInt("question_id", -1);
                final int answerId = jBody.optInt("answer_question", -1);
                final int myAnswer = jBody.optInt("answer_option", -1);

                // The server's record of the user's answer is applied only if all three ids are
                // valid, they agree, and the question is already in the map.
                if (qId > 0 && answerId > 0 && qId == answerId && myAnswer >= 0) {
                    PollQuestion question = getQuestion(qId);
                    if (question != null) {
                        question.setMyAnswerIndex(myAnswer);
                    }
                }

                // Must come before the three steps below. Once the state leaves UNINITIALIZED, new
                // questions and results go straight to the screen instead of being deferred.
                pollState = PollState.INITIALIZED;

                try {
                    Log.d(TAG, "createSession response: " + jBody.toString());
                } catch (Exception e) {
                    Logger.logException(e);
                }

                // Each step is guarded on its own, so a failure in one does not stop the others.
                try {
                    sendPendingAnswerIfNeeded();
                } catch (Exception e) {
                    Logger.logException(e);
                }

                try {
                    showQuestionScreenIfNeeded();
                } catch (Exception e) {
                    Logger.logException(e);
                }

                try {
                    showResultScreenIfNeeded();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType type) {
                Log.e(TAG, "createSession error response");
                boolean updateRequirements = false;
                try {
                    if (response != null) {
                        for (Map<String,String> e : getErrors(response)) {
                            String field = e.containsKey("field") ? e.get("field") : "";
                            if (field == null) {
                                field = "";
                            }
                            String cause = e.containsKey("cause") ? e.get("cause") : "";
                            if (cause == null) {
                                cause = "";
                            }
                            String value = e.containsKey("value") ? e.get("value") : "";

                            // The poll already started: show whatever screen is pending and keep checking
                            if (field.equalsIgnoreCase("poll_id") && cause.equalsIgnoreCase("too-late")) {
                                pollState = PollState.INITIALIZED;
                                try {
                                    showQuestionScreenIfNeeded();
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                }
                                try {
                                    showResultScreenIfNeeded();
                                } catch (Exception ex) {
                                    Logger.logException(ex);
                                }
                                continue;
                            }

                            // Any invalid or required error on location, age or gender adds that
                            // requirement and marks the set for a recheck after the loop.
                            if ((field.equalsIgnoreCase("location") && cause.equalsIgnoreCase("invalid")) ||
                                    (field.equalsIgnoreCase("location") && cause.equalsIgnoreCase("required"))) {
                                requires.add(PollRequirements.LOCATION);
                                updateRequirements = true;

                            } else if ((field.equalsIgnoreCase("age") && cause.equalsIgnoreCase("invalid")) ||
                                    (field.equalsIgnoreCase("age") && cause.equalsIgnoreCase("required"))) {
                                requires.add(PollRequirements.AGE);
                                updateRequirements = true;

                            } else if ((field.equalsIgnoreCase("gender") && cause.equalsIgnoreCase("invalid")) ||
                                    (field.equalsIgnoreCase("gender") && cause.equalsIgnoreCase("required"))) {
                                requires.add(PollRequirements.GENDER);
                                updateRequirements = true;
                            }
                        }
                        // If the new requirements are still unmet, the dialog is shown. Otherwise
                        // the same body is replayed with pollId reset.
                        if (updateRequirements) {
                            updateRequirements();
                            if (!missingRequirements.isEmpty()) {
                                Log.e(TAG, "createSession: missing requirements after HTTP: " + missingRequirements.toString());
                                listener.showPollMissingRequirementsDialog(requires, missingRequirements);
                            } else {
                                Log.e(TAG, "createSession AGAIN: fixed missing requirements after HTTP: ");
                                // Because run() is called directly, the retry executes on the
                                // current thread before onError returns.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        pollId = 0;
                                        createSession(messageBody);
                                    }
                                }).run();
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }

                try {
                    Log.e(TAG, "createSession error response: " + (response != null ? response.toString() : ""));
                } catch (Exception e) {
                    Logger.logException(e);
                }

                try {
                    // Retry on connection failures and server errors
                    if (error != null && (error.getCode() == 0 || error.getCode() >= 500)) {
                        Log.e(TAG, "createSession again error code: " + error.getCode());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                pollId = 0;
                                createSession(messageBody);
                            }
                        }).run();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Recomputes the missing set from scratch. An age of 0 counts as unknown, and so do an empty
     * gender and an empty location or "[]". The caller shows the dialog when something is
     * missing.
     */
    private void updateRequirements() {
        // Clearing first means a requirement the user has since supplied is no longer reported.
        missingRequirements.clear();
        if (!requires.isEmpty()) {
            Log.d(TAG, "createSession: requires: " + requires.toString());
            if (requires.contains(PollRequirements.AGE)) {
                Log.d(TAG, "createSession: Age: " + sessionAge);
                if (sessionAge == 0) {
                    missingRequirements.add(PollRequirements.AGE);
                }
            }
            if (requires.contains(PollRequirements.GENDER)) {
                Log.d(TAG, "createSession: Gender: " + sessionGender);
                if (sessionGender.isEmpty()) {
                    missingRequirements.add(PollRequirements.GENDER);
                }
            }
            if (requires.contains(PollRequirements.LOCATION)) {
                Log.d(TAG, "createSession: Location: " + sessionLocation);
                if (sessionLocation.isEmpty() || sessionLocation.equals("[]")) {
                    missingRequirements.add(PollRequirements.LOCATION);
                }
            }
            if (!missingRequirements.isEmpty()) {
                Log.e(TAG, "createSession: missing requirements: " + missingRequirements.toString());
            }
        }
    }

    /**
     * Returns null for an unknown id. It is used by both the handlers and the fragments.
     */
    public PollQuestion getQuestion(int questionId) {
        if (questionMap != null && questionMap.containsKey(questionId)) {
            return questionMap.get(questionId);
        }
        return null;
    }

    public int getQuestionCount() {
        if (questionMap != null) {
            return questionMap.size();
        }
        return 0;
    }

    /**
     * Sends the stored answer only once an skey exists and the answer belongs to the current poll.
     * An answer chosen during an earlier poll is never sent to a new session.
     */
    private void sendPendingAnswerIfNeeded() {
        if (!skey.isEmpty() && pendingAnswer != null && pendingAnswer.pollId == pollId) {
            sendAnswer(pendingAnswer.questionId, pendingAnswer.answerId, pendingAnswer.listener);
        }
    }

    /**
     * Posts to the main looper because it is called from the network callback. The pending id is
     * cleared before use, so each deferred question is offered once.
     */
    private void showQuestionScreenIfNeeded() {
        Handler handler = new Handler(AppController.getInstance().getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingQuestionId > 0) {
                    PollQuestion question = getQuestion(pendingQuestionId);
                    pendingQuestionId = 0;
                    if (question != null) {
                        long deltaT = System.currentTimeMillis() - pendingQuestionTs;
                        pendingQuestionTs = 0;
                        Logger.log(TAG, "showQuestionScreenIfNeeded: deltaT: " + deltaT);
                        Logger.log(TAG, "showQuestionScreenIfNeeded: question.getDuration() / 3: " + (question.getDuration() / 3));
                        // Shows the question only if less than a third of its duration has passed
                        // since it was deferred. With the minimum duration of 9000, a delay of
                        // 2500 shows it, while 3500 drops it silently.
                        if (deltaT < question.getDuration() / 3) {
                            Logger.log(TAG, "showQuestionScreenIfNeeded: SHOW QUESTION SCREEN");
                            pollState = PollState.IN_QUESTION;
                            listener.showPollView(PollQuestionFragment.newInstance(question.getId()), TAG_VIEW, true);
                            question.setQuestionDisplayed(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Does the same for a deferred result, but without a time limit. The result is shown whenever
     * the session becomes ready.
     */
    private void showResultScreenIfNeeded() {
        Handler handler = new Handler(AppController.getInstance().getContext().getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingResultId > 0) {
                    PollQuestion question = getQuestion(pendingResultId);
                    pendingResultId = 0;
                    if (question != null) {
                        Logger.log(TAG, "showResultScreenIfNeeded: SHOW RESULT SCREEN");
                        pollState = PollState.IN_QUESTION_RESULT;
                        listener.showPollView(PollQuestionFragment.newInstance(question.getId()), TAG_VIEW, true);
                        question.setResultDisplayed(true);
                    }
                }
            }
        });
    }

    /**
     * Counts a question as answered if the server has recorded an answer index of 0 or more, or if
     * an unconfirmed answer for it is pending. The question must be in the map.
     */
    public boolean isQuestionAnswered(int questionId) {
        if (getQuestion(questionId).getMyAnswerIndex() >= 0) {
            return true;
        } else if (pendingAnswer != null && pendingAnswer.questionId == questionId) {
            return true;
        }
        return false;
    }

    /**
     * Returns the confirmed answer index first, then the pending one, and otherwise -1.
     */
    public int idQuestionAnswered(int questionId) {
        if (getQuestion(questionId).getMyAnswerIndex() >= 0) {
            return getQuestion(questionId).getMyAnswerIndex();
        } else if (pendingAnswer != null && pendingAnswer.questionId == questionId) {
            return pendingAnswer.answerId;
        }
        return -1;
    }

    /**
     * Always stores the answer as pending and returns true. Without an skey nothing is sent yet,
     * and createSession's success path sends it later through sendPendingAnswerIfNeeded.
     */
    public boolean sendAnswer(final int questionId, final int answerId, final ResponseListener responseListener) {
        Log.d(TAG, "sendAnswer: questionId: " + questionId + " - answerId: " + answerId);
        pendingAnswer = new PendingAnswer(pollId, questionId, answerId, responseListener);
        if (skey == null || skey.isEmpty()) {
            return true;
        }

        svcCtrl.sendAnswer(skey, questionId, answerId, new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {
                // Clears the pending answer once the server accepts it. The confirmed index is
                // then written to the question, so isQuestionAnswered now reads it from there.
                pendingAnswer = null;

                JSONObject jResponse = (JSONObject) response;
                JSONObject jBody = jResponse.optJSONObject("body");

                try {
                    getQuestion(questionId).setMyAnswerIndex(answerId);
                    setPollState(PollState.QUESTION_ANSWERED);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                try {
                    Log.d(TAG, "sendAnswer response: " + jBody.toString());
                } catch (Exception e) {
                }
                // Exceptions from the caller's listener are ignored.
                try {
                    responseListener.onSuccess(response, type);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType type) {
                try {
                    Log.e(TAG, "sendAnswer error: " + error.getMessage());
                    Log.e(TAG, "sendAnswer response: " + response.toString());
                } catch (Exception e) {
                }
                try {
                    if (response != null) {
                        for (Map<String,String> e : getErrors(response)) {
                            if ((e.get("field").equalsIgnoreCase("poll_id") && e.get("cause").equalsIgnoreCase("too-late")) ||
                                    (e.get("field").equalsIgnoreCase("skey") && e.get("cause").equalsIgnoreCase("not-playing"))) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
                try {
                    responseListener.onError(error, response, type);
                } catch (Exception e) {
                }
                try {
                    // Retry only for the current question on connection failures and server errors
                    if (error != null && (error.getCode() == 0 || error.getCode() >= 500) && questionId == lastQuestionId) {
                        Log.e(TAG, "sendAnswer again error code: " + error.getCode());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendAnswer(questionId, answerId, responseListener);
                            }
                        }).run();
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        return true;
    }

    /**
     * Does nothing while the poll activity is in the foreground. Otherwise it posts a
     * high-priority notification that opens MyMainActivity.
     */
    public void showQuestionNotification(WeakReference<Context> context, String title, String message) {
        if (listener.isPollActivityInForeground()) {
            return;
        }

        Intent intent = new Intent(context.get(), MyMainActivity.class);
        Random random = new Random();
        // A random request code gives each notification its own PendingIntent. FLAG_ONE_SHOT lets
        // that intent be used once.
        PendingIntent toLaunch = PendingIntent.getActivity(context.get(), random.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder;
        NotificationManager notificationManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
        String CHANNEL_ID = "poll_notification_channel";

        // Notification channels exist only from Android O onward. On earlier versions the channel
        // id is passed to the builder but has no effect there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.get().getString(R.string.quiz_notification_channel), NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        notificationBuilder = new NotificationCompat.Builder(context.get(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo_white_36dp)
                .setColor(AppController.getColor(context.get(), R.color.mainColor))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        notificationBuilder.setContentTitle(title);
        notificationBuilder.setCategory(Notification.CATEGORY_EVENT);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(toLaunch);
        notificationBuilder.setContentText(message);

        if (notificationManager == null) {
            return;
        }
        try {
            // The notification id comes from the channel name's hash, so each new notification for
            // this channel replaces the previous one.
            notificationManager.notify(this.channel.hashCode(), notificationBuilder.build());
        } catch (Exception e) {
        }
    }

    /**
     * Requests the results of the current pollId and passes the response straight to the caller's
     * listener.
     */
    public void getResult(final ResponseListener listener) {
        svcCtrl.getResult(pollId, listener);
    }

    /**
     * Drops all questions and sets FINISHED. Because the state is no longer UNINITIALIZED,
     * questions and results that arrive afterwards are shown at once. pollId and skey are left
     * unchanged.
     */
    public void finish() {
        Log.d(TAG, "finish");
        questionMap.clear();
        pollState = PollState.FINISHED;

        try {
            svcCtrl.finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Stays empty until a session request succeeds with an skey.
     */
    public String getSkey() {
        return skey;
    }

    public int getPollId() {
        return pollId;
    }

    public int getPlayersCount() {
        return playersCount;
    }

    public PollState getPollState() {
        return pollState;
    }

    public void setPollState(PollState pollState) {
        this.pollState = pollState;
    }

    public boolean isViewOpen() {
        return isViewOpen;
    }

    public void setViewOpen(boolean viewOpen) {
        isViewOpen = viewOpen;
    }

    public String getChannel() {
        return channel;
    }

    public PendingAnswer getPendingAnswer() {
        return pendingAnswer;
    }

    /**
     * This class calls only the profile getters, showPollView, closePollView, finishPoll,
     * showPollMissingRequirementsDialog and isPollActivityInForeground. The other members are
     * declared for implementers.
     */
    public interface PollListener {
        int getAge();
        String getGender();
        String getLocation();
        void showPollView(Fragment fragment, String tag, boolean removeFragmentBackStack);
        void closePollView(String tag);
        void finishPoll(String skey);
        void showExpiredMatch();
        void showPollMissingRequirementsDialog(Set<PollController.PollRequirements> requires, Set<PollController.PollRequirements> missing);
        void createMatchMessage(String skey, long ts, boolean si_polling);
        boolean isPollActivityInForeground();
        PollController getPollController();
    }

    /**
     * Apart from UNINITIALIZED, which defers screens, the value mainly informs callers.
     * QUESTION_ANSWERED is set after an answer is accepted, and FINISHED is set by finish().
     */
    public enum PollState {
        UNINITIALIZED,
        INITIALIZED,
        IN_QUESTION,
        QUESTION_ANSWERED,
        IN_QUESTION_RESULT,
        FINISHED
    }

    public enum PollRequirements {
        AGE,
        GENDER,
        LOCATION
    }

    /**
     * A body with a new positive poll_id first starts a session from that same body. That call
     * sets the state to UNINITIALIZED, so the question is deferred until the session response
     * arrives.
     */
    private void onQuestionReceived(String messageBody) {
        Log.d(TAG, "onQuestionReceived: " + messageBody);
        JSONObject jObj;
        try {
            jObj = new JSONObject(messageBody);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        final int pId = jObj.optInt("poll_id", -1);
        if (pId > 0) {
            if (pollId == 0 || pollId != pId) {
                createSession(messageBody);
            }
        }

        final int seq = jObj.optInt("seq");
        // Drops questions older than the newest seq seen. A question with the same seq passes, so
        // a repeat is caught only by the displayed check below.
        if (seq < lastQuestionSeq) {
            Log.d(TAG, "onQuestionReceived: QUESTION OLD");
            return;
        }
        final int qId = jObj.optInt("question_id");
        PollQuestion question = getQuestion(qId);
        if (question != null && question.isQuestionDisplayed()) {
            Log.d(TAG, "onQuestionReceived: QUESTION ALREADY RECEIVED");
            return;
        }

        // These are updated before the question is rebuilt, so a resent answer targets this
        // question from now on.
        lastQuestionId = qId;
        lastQuestionSeq = seq;

        if (question == null) {
            question = new PollQuestion();
        }

        question.setResult(false);
        question.setDuration(Math.max(jObj.optInt("duration", 0), 9000));
        question.setId(qId);
        question.setSeq(lastQuestionSeq);
        question.setText(jObj.optString("text"));
        // The options are rebuilt from scratch. Reading stops at the first empty option, so the
        // entries after it are dropped, and the index is each option's position in the array.
        question.clearAnswerList();
        JSONArray options = jObj.optJSONArray("options");
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                String answer = options.optString(i);
                if (answer.isEmpty()) {
                    break;
                }
                PollOption response = new PollOption();
                response.setText(answer);
                response.setIndex(i);
                question.addAnswer(response);
            }
        }
        questionMap.put(question.getId(), question);

        if (jObj.has("players")) {
            try {
                playersCount = jObj.getInt("players");
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

        // A new question cancels any deferred question or result. Only the newest message can
        // still be shown after initialization.
        pendingQuestionId = 0;
        pendingQuestionTs = 0;
        pendingResultId = 0;
        if (pollState == PollState.UNINITIALIZED) {
            pendingQuestionId = question.getId();
            // The timestamp is what showQuestionScreenIfNeeded measures the one-third duration
            // limit against.
            pendingQuestionTs = System.currentTimeMillis();
        } else {
            pollState = PollState.IN_QUESTION;
            listener.showPollView(PollQuestionFragment.newInstance(question.getId()), TAG_VIEW, true);
            question.setQuestionDisplayed(true);
        }
    }

    /**
     * Works like onQuestionReceived, but for results. It also checks the displayed flag before the
     * seq check and keeps the user's earlier answer index.
     */
    private void onResultReceived(String messageBody) {
        Log.d(TAG, "onResultReceived: " + messageBody);
        JSONObject jObj;
        try {
            jObj = new JSONObject(messageBody);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        final int pId = jObj.optInt("poll_id", -1);
        if (pId > 0) {
            if (pollId == 0 || pollId != pId) {
                createSession(messageBody);
            }
        }

        final int qId = jObj.optInt("question_id");
        PollQuestion question = getQuestion(qId);
        // Keeping the earlier answer lets the result screen mark the user's choice. For a question
        // not yet in the map, it stays -1.
        int myAnswer = -1;
        if (question != null) {
            myAnswer = question.getMyAnswerIndex();
        } else {
            question = new PollQuestion();
        }

        if (question.isResultDisplayed()) {
            Log.d(TAG, "onResultReceived: RESULT ALREADY RECEIVED");
            return;
        }
        final int seq = jObj.optInt("seq");
        if (seq < lastQuestionSeq) {
            Log.d(TAG, "onQuestionReceived: RESULT OLD");
            return;
        }

        lastQuestionSeq = seq;

        question.setResult(true);
        question.setId(qId);
        question.setSeq(lastQuestionSeq);
        question.setText(jObj.optString("text"));
        question.setMyAnswerIndex(myAnswer);
        JSONArray options = jObj.optJSONArray("options");
        JSONArray stats = jObj.optJSONArray("stats");
        question.clearAnswerList();
        // Counts and percents are filled only when both arrays are present. Otherwise the question
        // ends up with no options.
        if (options != null && stats != null) {
            int total = 0;
            for (int i = 0; i < stats.length(); i++) {
                total += stats.optInt(i, 0);
            }
            for (int i = 0; i < options.length(); i++) {
                String answer = options.optString(i);
                if (answer.isEmpty()) {
                    break;
                }
                PollOption response = new PollOption();
                response.setText(answer);
                response.setCount(stats.optInt(i));
                response.setIndex(i);
                // Each percent is the option's share of the total of all stats, truncated. Stats
                // of 3 and 1 give 75 and 25, while 1 and 2 give 33 and 66.
                response.setPercent((int) ((float) response.getCount() / (float) total * 100));
                question.addAnswer(response);
            }
        }
        questionMap.put(question.getId(), question);

        if (jObj.has("players")) {
            try {
                playersCount = jObj.getInt("players");
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

        pendingQuestionId = 0;
        pendingQuestionTs = 0;
        pendingResultId = 0;
        if (pollState == PollState.UNINITIALIZED) {
            // A deferred result has no time limit, unlike a deferred question.
            pendingResultId = question.getId();
        } else {
            pollState = PollState.IN_QUESTION_RESULT;
            listener.showPollView(PollQuestionFragment.newInstance(question.getId()), TAG_VIEW, true);
            question.setResultDisplayed(true);
        }
    }

    /**
     * Cancels every deferred screen. An open question screen stays up, and any other poll view is
     * closed.
     */
    private void onHideReceived(String messageBody) {
        Log.d(TAG, "onHideReceived: " + messageBody);
        pendingQuestionId = 0;
        pendingQuestionTs = 0;
        pendingResultId = 0;
        try {
            if (pollState != PollState.IN_QUESTION) {
                listener.closePollView(TAG_VIEW);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Hides first, then handles FINISH once per poll. A new poll id resets the guard without
     * starting a session.
     */
    private void onFinishReceived(String messageBody) {
        Log.d(TAG, "onFinishReceived: " + messageBody);
        onHideReceived(messageBody);

        JSONObject jObj;
        try {
            jObj = new JSONObject(messageBody);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        final int pId = jObj.optInt("poll_id", -1);
        if (pId > 0) {
            if (pollId == 0 || pollId != pId) {
                pollId = pId;
                receivedFinish = false;
            }
        }

        if (receivedFinish) {
            Log.d(TAG, "onFinishReceived: FINISH ALREADY RECEIVED");
            return;
        }

        receivedFinish = true;
        pendingQuestionId = 0;
        pendingQuestionTs = 0;
        pendingResultId = 0;
        // Clears the requirement sets so the next poll begins with only the requirements it
        // declares. The skey passed to finishPoll is that of the last session.
        requires.clear();
        missingRequirements.clear();
        try {
            listener.finishPoll(skey);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Keeps the poll id along with the answer, so sendPendingAnswerIfNeeded can tell an answer
     * from an earlier poll apart.
     */
    private class PendingAnswer {

         int pollId;
         int questionId;
         int answerId;
         ResponseListener listener;

        public PendingAnswer(int pollId, int questionId, int answerId, ResponseListener listener) {
            this.pollId = pollId;
            this.questionId = questionId;
            this.answerId = answerId;
            this.listener = listener;
        }
    }

    /**
     * Reparses the response's string form as JSON and returns one map per object in its "errors"
     * array, with field, cause and value. A missing key becomes "", and text that does not parse
     * gives an empty list.
     */
    public List<Map<String, String>> getErrors(Object response) {
        List<Map<String, String>> toReturn = new ArrayList<>();
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(response.toString());
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (jObj != null) {
            JSONArray errors = jObj.optJSONArray("errors");
            if (errors != null) {
                for (int i = 0; i < errors.length(); i++) {
                    // Entries that are not JSON objects are skipped.
                    JSONObject jError = errors.optJSONObject(i);
                    if (jError != null) {
                        Map<String, String> map = new ArrayMap<>();
                        map.put("field", jError.optString("field", ""));
                        map.put("cause", jError.optString("cause", ""));
                        map.put("value", jError.optString("value", ""));
                        toReturn.add(map);
                    }
                }
            }
        }
        return toReturn;
    }
}
