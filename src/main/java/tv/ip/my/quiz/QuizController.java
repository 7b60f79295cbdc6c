/*
 * Drives the client side of a live quiz from text commands pushed over a channel, turning them
 * into a stored question set, a state machine and fragments shown through a QuizListener host.
 * Each command goes through onReceiveCommand to a handler that parses the JSON body, drops stale
 * or repeated events, and either shows a view at once or parks it while a server session is opened
 * by createSession. Until that session answers, questions, results and answers are held in pending
 * fields. A main-looper runnable shows them if the session stays slow, and the session's success
 * or too-late callback flushes them. Answers and lives go to QuizServicesController using the
 * session key it returns.
 */
package tv.ip.my.quiz;

import tv.ip.my.util.NotificationType;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;

/**
 * All state is kept in plain fields shared by the command handlers, the network callbacks and the
 * posted runnables, with no locking. quizState, quizId and the pending fields are the values they
 * coordinate through.
 */
public class QuizController
{
    /**
     * Upper bound on how long a question or result waits for the session before the
     * network-failure path runs. It is also the fixed wait used for results.
     */
    private static final int MAX_TIME_TO_SHOW_SLOW_INTERNET_MS = 1000;
    /**
     * Floor applied to every question duration, so a missing or short "duration" becomes 9000 ms.
     * It also keeps duration / 3 at or above 3000 ms, above the 1000 ms cap.
     */
    public static final int MIN_QUESTION_DURATION = 9000;
    /**
     * Floor applied to the server's "lifes_timeout". For example, 3000 becomes 5000, while 8000 is
     * kept.
     */
    public static final int MIN_USE_LIFE_TIMEOUT = 5000;
    /**
     * Every quiz fragment is shown and closed under this one tag, so each new view replaces the
     * previous one in the host.
     */
    public final static String TAG_VIEW = "quiz_view";

    /**
     * Within this class, UNINITIALIZED means a session request is outstanding and new screens must
     * be parked. IN_ELIMINATED_SCREEN is never assigned here; it is only read in onHideReceived
     * and can be set through setQuizState.
     */
    public enum QuizState
    {
        UNINITIALIZED,
        INITIALIZED,
        IN_QUESTION,
        QUESTION_ANSWERED,
        IN_QUESTION_RESULT,
        IN_ELIMINATED_SCREEN,
        IN_QUIZ_RESULT,
        FINISHED
    }

    /**
     * Host-side callbacks that the controller uses to show, replace and close quiz screens and
     * dialogs. isQuizActivityInForeground decides whether a notification is needed.
     */
    public interface QuizListener
    {
        QuizController getQuizController();
        void showQuizView(Fragment frag, String tag, boolean animate);
        void showQuizTooLateDialog();
        void showQuizQuestionTooLateDialog();
        void showQuizNetworkFail();
        void finishQuiz();
        void closeQuizView(String tag);
        boolean isQuizActivityInForeground();
    }


    /**
     * Looked up once in the constructor; if that lookup throws, the field stays null.
     */
    private QuizServicesController svcCtrl;
    public QuizListener quizListener;

    /**
     * Questions keyed by question id. The same entry is reused for a question and later for its
     * result, so the local answer index carries over between the two.
     */
    private Map<Integer, QuizQuestion> questionMap;

    /**
     * Session key from the createSession response. While it is empty, sendAnswer only records the
     * answer as pending.
     */
    private String skey = "";
    private int quizId = 0;
    /**
     * Id of the newest question accepted by onQuestionReceived. sendAnswer retries a failed answer
     * only while it is still this question.
     */
    private int lastQuestionId = 0;
    /**
     * Highest sequence number seen. Questions and results with a lower seq are dropped as stale,
     * while an equal seq is accepted.
     */
    private int lastQuestionSeq = 0;
    /**
     * Guards against showing the final result screen twice for the same quiz id.
     */
    private boolean receivedFinish = false;
    /**
     * Holds -1 until a session response supplies the server count. decrementLife changes only this
     * local copy.
     */
    private int lifes = -1;
    private int lifesTimeout = 5 * 1000;
    private int playersCount = 0;
    private boolean playing = true;
    private boolean usedLifes = false;
    private QuizState quizState;
    private boolean isViewOpen = false;
    /**
     * Last answer handed to sendAnswer. It stays set after a failure, so isQuestionAnswered still
     * reports the question as answered.
     */
    private PendingAnswer pendingAnswer = null;

    /**
     * A nonzero value in any of these three fields marks a screen parked while the session is
     * UNINITIALIZED. pendingQuestionTs records when the question arrived, so its remaining time
     * can be judged later.
     */
    private int pendingQuestionId = 0;
    private long pendingQuestionTs = 0;
    private int pendingResultId = 0;
    /**
     * Channel name; its hashCode is the notification id, so each new quiz notification for a
     * channel replaces the previous one.
     */
    private final String channel;

    /**
     * Starts in UNINITIALIZED, with no session key and no questions.
     */
    public QuizController(QuizListener quizListener, String channel)
    {
        Log.d("QUIZLOG", "QuizController constructor");
        this.quizListener = quizListener;
        this.questionMap = new ArrayMap<>();

        try {
            this.svcCtrl = AppController.getInstance().getQuizServicesController();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        this.quizState = QuizState.UNINITIALIZED;
        this.channel = channel;

        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // has to run on a thread that has one. This is where the slow-internet runnable is
        // delivered.
        slowInternetHandler = new Handler();
        // Runs when a session has not answered within the wait. It gives up on playing, moves to
        // INITIALIZED and shows the parked screen anyway, so the user can still follow the quiz as
        // a viewer. Because the state leaves UNINITIALIZED, a late session success is then
        // ignored.
        slowInternetRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.log("QUIZLOG", "slowInternetRunnable: run");
                // Removes any further copies of this runnable that are queued, so the failure path
                // runs once.
                slowInternetHandler.removeCallbacks(slowInternetRunnable);
                playing = false;
                quizState = QuizState.INITIALIZED;
                try {
                    QuizController.this.quizListener.showQuizNetworkFail();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                // Unlike showQuestionScreenIfNeeded, no check of the elapsed time is made here.
                // The question is shown however long it waited.
                if (pendingQuestionId > 0) {
                    QuizQuestion questionToShow = getQuestion(pendingQuestionId);
                    pendingQuestionId = 0;
                    pendingQuestionTs = 0;
                    if (questionToShow != null) {
                        Logger.log("QUIZLOG", "slowInternetRunnable: SHOW QUESTION SCREEN");
                        quizState = QuizState.IN_QUESTION;
                        QuizController.this.quizListener.showQuizView(QuizQuestionFragment.newInstance(questionToShow.getId()), TAG_VIEW, true);
                        questionToShow.setQuestionDisplayed(true);
                    }
                }
                // onQuestionReceived and onResultReceived each zero the other pending id before
                // parking, so normally only one of these two blocks finds work.
                if (pendingResultId > 0) {
                    QuizQuestion resultToShow = getQuestion(pendingResultId);
                    pendingResultId = 0;
                    if (resultToShow != null) {
                        Logger.log("QUIZLOG", "slowInternetRunnable: SHOW RESULT SCREEN");
                        quizState = QuizState.IN_QUESTION_RESULT;
                        QuizController.this.quizListener.showQuizView(QuizQuestionFragment.newInstance(resultToShow.getId()), TAG_VIEW, true);
                        resultToShow.setResultDisplayed(true);
                    }
                }
            }
        };
    }

    /**
     * Expects "QUIZ <CMD> <body>" with at least three space-separated tokens. The prefix is
     * matched case-insensitively, but CMD must be exact upper case. For example, "quiz QUESTION
     * {...}" is dispatched, while "QUIZ question {...}" is ignored.
     */
    public void onReceiveCommand(String command)
    {
        Log.d("QUIZLOG", "onReceiveCommand: " + command);
        String[] a = command.split(" ");
        if (a.length > 2) {
            String msg = a[0];
            if (msg.equalsIgnoreCase("QUIZ")) {
                String cmd = a[1];
                // The body is cut from the whole command rather than joined from the tokens, so
                // spaces inside the JSON survive. For "QUIZ RESULT {"a": 1}", body is {"a": 1}.
                final String body = command.replaceFirst(msg + " " + cmd + " ", "");

                int actionId = -1;

                // Maps the command name to an action number, with -1 for unknown names. The second
                // switch then dispatches on it, and START and SESSION both open a session.
                switch (cmd) {
                    case "START":
                        actionId = 0;
                        break;
                    case "SESSION":
                        actionId = 1;
                        break;
                    case "QUESTION":
                        actionId = 2;
                        break;
                    case "RESULT":
                        actionId = 3;
                        break;
                    case "FINISH":
                        actionId = 4;
                        break;
                    case "HIDE":
                        actionId = 5;
                        break;
                    default:
                        break;
                }

                switch (actionId) {
                    case 0:
                        createSession(body);
                    break;

                    case 1:
                        createSession(body);
                    break;

                    case 2:
                        onQuestionReceived(body);
                    break;

                    case 3:
                        onResultReceived(body);
                    break;

                    case 4:
                        onFinishReceived(body);
                    break;

                    case 5:
                        onHideReceived(body);
                    break;
                }

            }
        }
    }

    /**
     * Resets local quiz state for a new quiz id, optionally seeds the current question from the
     * same body, and then asks the server for a session. Rendering waits for the asynchronous
     * reply.
     */
    private void createSession(final String body)
    {
        Log.d("QUIZLOG", "createSession: " + body);

        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        // optInt returns 0 when quiz_id is absent. Because quizId also starts at 0, a body without
        // quiz_id is treated as already received. Callers that retry set quizId to 0 first so that
        // a real id passes this check.
        int newQuizId = json.optInt("quiz_id");
        if (quizId == newQuizId) {
            Log.d("QUIZLOG", "createSession: SESSION ALREADY RECEIVED");
            return;
        }

        // Entering UNINITIALIZED here makes question and result handlers park their screens until
        // the session reply arrives.
        quizState = QuizState.UNINITIALIZED;

        questionMap.clear();
        receivedFinish = false;

        quizId = newQuizId;

        if (json.has("players")) {
            try {
                playersCount = json.getInt("players");
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }
        lifesTimeout = Math.max(json.optInt("lifes_timeout", 0), MIN_USE_LIFE_TIMEOUT);

        // The body may describe the question already in progress, so a client joining late gets it
        // into questionMap before any QUESTION command. answer_question defaults to -1, so a
        // stored answer is only restored when it names this same question.
        int qId = json.optInt("question_id", 0);
        lastQuestionSeq = json.optInt("seq", 0);
        int aQid = json.optInt("answer_question", -1);
        // Question
        if (qId != 0) {
            QuizQuestion q = new QuizQuestion();

            q.setResult(false);
            q.setDuration(Math.max(json.optInt("duration", 0), MIN_QUESTION_DURATION));
            q.setId(qId);
            q.setSeq(lastQuestionSeq);
            q.setText(json.optString("text"));
            q.setCanUseLife(!json.optBoolean("lifes_disallowed", false));
            if (aQid != 0 && qId == aQid)
                q.setMyAnswerIndex(json.optInt("answer_option", -1));

            q.clearAnswerList();

            JSONArray answers = json.optJSONArray("options");
            if (answers != null) {
                for (int i = 0; i < answers.length(); i++) {
                    QuizAnswer answer = new QuizAnswer();

                    answer.setText(answers.optString(i));
                    answer.setIndex(i);

                    q.addAnswer(answer);
                }
            }

            questionMap.put(q.getId(), q);
        }
        // Both callbacks below return early unless the state is still UNINITIALIZED. A reply that
        // arrives after the slow-internet path, or after a too-late error has moved the state on,
        // therefore changes nothing.
        svcCtrl.createSession(newQuizId, new ResponseListener() {

            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {

                Log.e("QUIZLOG", "createSession onSuccess response");

                if (quizState != QuizState.UNINITIALIZED) {
                    Log.e("QUIZLOG", "createSession quizState != QuizState.UNINITIALIZED");
                    return;
                }
                Logger.log("QUIZLOG", "createSession:onSuccess:removeCallbacks:slowInternetRunnable");
                // The session arrived in time, so the queued network-failure screen is cancelled.
                slowInternetHandler.removeCallbacks(slowInternetRunnable);

                // The session fields are read from body.data when present, otherwise from body
                // itself.
                JSONObject json = ((JSONObject)response).optJSONObject("body");
                if (json.has("data")) {
                    json = json.getJSONObject("data");
                }

                skey = json.optString("skey", "");
                lifes = json.optInt("lifes", 0);
                playing = json.optBoolean("playing", false);
                usedLifes = json.optBoolean("used_lifes",false);

                int questionId = json.optInt("question_id", -1);
                int answerQuestionId = json.optInt("answer_question", -1);
                int answerOptionIndex = json.optInt("answer_option", -1);

                // Restores the answer the server already recorded for the current question. This
                // happens only when both ids are positive and equal and the option index is at
                // least 0.
                if (questionId > 0 && answerQuestionId > 0 && questionId == answerQuestionId && answerOptionIndex >= 0) {
                    if (getQuestion(questionId) != null) {
                        getQuestion(questionId).setMyAnswerIndex(answerOptionIndex);
                    }
                }

                // The state is set before the flushes. Each flush is wrapped separately, so a
                // failure in one does not stop the others.
                quizState = QuizState.INITIALIZED;

                try {
                    Log.d("QUIZLOG", "createSession response: " + json.toString());
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

                // A pending answer goes out only now that skey is set, and only if it belongs to
                // this quiz id.
                try {
                    sendPendingAnswerIfNeeded();
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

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

            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType type) {
                Log.e("QUIZLOG", "createSession error response");
                // A too-late error still counts as a completed start. The user is marked not
                // playing but still sees the parked question or result.
                if (quizState != QuizState.UNINITIALIZED) {
                    Log.e("QUIZLOG", "createSession quizState != QuizState.UNINITIALIZED");
                    return;
                }
                // getErrors yields "" for missing keys, so the equalsIgnoreCase calls receive a
                // string for any well-formed error entry.
                try {
                    if (response != null) {
                        for (Map<String, String> mapError : getErrors(response)) {
                            if (mapError.get("field").equalsIgnoreCase("quiz_id") && mapError.get("cause").equalsIgnoreCase("too-late")) {
                                Logger.log("QUIZLOG", "createSession:onError:removeCallbacks:slowInternetRunnable");
                                slowInternetHandler.removeCallbacks(slowInternetRunnable);
                                quizState = QuizState.INITIALIZED;
                                playing = false;
                                if (quizListener != null) {
                                    try {
                                        quizListener.showQuizTooLateDialog();
                                    } catch (Exception ex) {
                                        Logger.logException(ex);
                                    }
                                }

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
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

                try {
                    Log.e("QUIZLOG", "createSession error response: " + (response == null? "" : response.toString()));
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

                try {
                    // Retries only for code 0 or 5xx and only while still UNINITIALIZED; a
                    // too-late reply has already left that state. quizId is reset to 0 so the
                    // duplicate check in createSession does not drop the retry.
                    if (quizState == QuizState.UNINITIALIZED && error!= null && (error.getCode() == 0 || error.getCode() >= 500)) {
                        Log.e("QUIZLOG", "createSession again error code: " + error.getCode());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                quizId = 0;
                                createSession(body);
                            }
                        }).run();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });

    }

    /**
     * Returns null for an unknown id, and callers must check for it.
     */
    public QuizQuestion getQuestion(int qid)
    {
        if (questionMap != null && questionMap.containsKey(qid)) {
            return questionMap.get(qid);
        } else {
            return null;
        }
    }

    public int getQuestionCount()
    {
        if (questionMap != null) {
            return questionMap.size();
        }
        return 0;
    }

    /**
     * Does nothing if skey is still empty or the pending answer came from a different quiz id.
     */
    private void sendPendingAnswerIfNeeded()
    {
        if (!skey.isEmpty() && pendingAnswer != null) {
            if (pendingAnswer.quizId == quizId) {
                sendAnswer(pendingAnswer.questionId, pendingAnswer.answerId, pendingAnswer.listener);
            }
        }
    }

    /**
     * Posted to the main looper because the callers may be network callbacks. pendingQuestionId is
     * read when the runnable runs, not when it is posted, and it is cleared even if the question
     * turns out too old to show.
     */
    private void showQuestionScreenIfNeeded() {
        Handler mHandler = new Handler(AppController.getInstance().getContext().getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingQuestionId > 0) {
                    QuizQuestion questionToShow = getQuestion(pendingQuestionId);
                    pendingQuestionId = 0;
                    if (questionToShow != null) {
                        long deltaT = System.currentTimeMillis() - pendingQuestionTs;
                        pendingQuestionTs = 0;
                        Logger.log("QUIZLOG", "showQuestionScreenIfNeeded: deltaT: " + deltaT);
                        Logger.log("QUIZLOG", "showQuestionScreenIfNeeded: question.getDuration() / 3: " + questionToShow.getDuration() / 3);
                        // A parked question is shown only if less than a third of its duration has
                        // passed. With duration 9000, a question that waited 2500 ms is shown and
                        // one that waited 3200 ms is dropped.
                        if (deltaT < questionToShow.getDuration() / 3) {
                            Logger.log("QUIZLOG", "showQuestionScreenIfNeeded: SHOW QUESTION SCREEN");
                            quizState = QuizState.IN_QUESTION;
                            quizListener.showQuizView(QuizQuestionFragment.newInstance(questionToShow.getId()), TAG_VIEW, true);
                            questionToShow.setQuestionDisplayed(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Main-looper counterpart for a parked result. No age check is made, and the result is shown
     * whenever the session completes.
     */
    private void showResultScreenIfNeeded() {
        Handler mHandler = new Handler(AppController.getInstance().getContext().getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pendingResultId > 0) {
                    QuizQuestion resultToShow = getQuestion(pendingResultId);
                    pendingResultId = 0;
                    if (resultToShow != null) {
                        Logger.log("QUIZLOG", "showResultScreenIfNeeded: SHOW RESULT SCREEN");
                        quizState = QuizState.IN_QUESTION_RESULT;
                        quizListener.showQuizView(QuizQuestionFragment.newInstance(resultToShow.getId()), TAG_VIEW, true);
                        resultToShow.setResultDisplayed(true);
                    }
                }
            }
        });
    }

    /**
     * A question counts as answered once the server confirmed an index (0 or more) or an answer
     * for it is still pending. The question must exist in questionMap.
     */
    public boolean isQuestionAnswered(int qId) {
        if (getQuestion(qId).getMyAnswerIndex() >= 0) {
            return true;
        }
        if (pendingAnswer != null && pendingAnswer.questionId == qId) {
            return true;
        }
        return  false;
    }

    /**
     * Same order as isQuestionAnswered: the confirmed index first, then the pending answer's
     * index, otherwise -1.
     */
    public int idQuestionAnswered(int qId) {
        if (getQuestion(qId).getMyAnswerIndex() >= 0) {
            return getQuestion(qId).getMyAnswerIndex();
        }

        if (pendingAnswer != null && pendingAnswer.questionId == qId) {
            return pendingAnswer.answerId;
        }
        return -1;
    }

    /**
     * Always returns true. The answer is recorded as pending before any network work, so without a
     * session it is sent later by sendPendingAnswerIfNeeded and, in the meantime, already counts
     * as answered for the UI.
     */
    public boolean sendAnswer(final int questionId, final int answerId, final ResponseListener responseListener)
    {
        Log.d("QUIZLOG", "sendAnswer: questionId: " + questionId + " - answerId: " + answerId);
        pendingAnswer = new PendingAnswer(quizId, questionId, answerId, responseListener);

        // no valid session. call this method when session is refreshed
        if (skey == null || skey.isEmpty()) {
            return true;
        }

        // The confirmed answer and the QUESTION_ANSWERED state are set before the caller's
        // listener runs, so the caller sees the updated question.
        svcCtrl.sendAnswer(skey, questionId, answerId, new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException
            {
                pendingAnswer = null;
                JSONObject json = ((JSONObject)response).optJSONObject("body");

                try {
                    getQuestion(questionId).setMyAnswerIndex(answerId);
                    setQuizState(QuizState.QUESTION_ANSWERED);

                } catch (Exception e) {
                    Logger.logException(e);
                }

                try {
                    Log.d("QUIZLOG", "sendAnswer response: " + json.toString());
                } catch (Exception ex) { }

                try {
                    responseListener.onSuccess(response, type);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType type)
            {
                try {
                    Log.e("QUIZLOG", "sendAnswer error: " + error.getMessage());
                    Log.e("QUIZLOG", "sendAnswer response: " + response.toString());
                } catch (Exception ex) {
                }

                // Both a too-late answer and a not-playing session show the same too-late dialog.
                // Only the first matching error is acted on.
                try {
                    if (response != null) {
                        for (Map<String, String> mapError : getErrors(response)) {
                            if (mapError.get("field").equalsIgnoreCase("quiz_id") && mapError.get("cause").equalsIgnoreCase("too-late")) {
                                if (quizListener != null) {
                                    try {
                                        quizListener.showQuizQuestionTooLateDialog();
                                    } catch (Exception ex) {
                                    }
                                }
                                break;
                            }
                            if (mapError.get("field").equalsIgnoreCase("skey") && mapError.get("cause").equalsIgnoreCase("not-playing")) {
                                // NOTE: user is eliminated
                                if (quizListener != null) {
                                    try {
                                        quizListener.showQuizQuestionTooLateDialog();
                                    } catch (Exception ex) {
                                    }
                                }
                                break;
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
                // The caller's listener always receives the error, even after a dialog was shown.
                try {
                    responseListener.onError(error, response, type);
                } catch (Exception ex) {
                }

                try {
                    // Retries indefinitely on code 0 or 5xx, but only while the user is still
                    // playing and no newer question has replaced this one in lastQuestionId.
                    if (error!= null && (error.getCode() == 0 || error.getCode() >= 500) && playing && questionId == lastQuestionId) {
                        Log.e("QUIZLOG", "sendAnswer again error code: " + error.getCode());
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendAnswer(questionId, answerId, responseListener);
                            }
                        }).run();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }

            }

        });
        return true;
    }

    /**
     * Sends the current skey as is, even if it is still empty because no session has answered yet.
     */
    public boolean useLive(ResponseListener listener)
    {
        Log.d("QUIZLOG", "useLive");
        svcCtrl.useLive(skey, listener);
        return true;
    }

    /**
     * Posts a high-priority notification that opens MyMainActivity, and does nothing while the
     * quiz activity is in the foreground.
     */
    public void showQuestionNotification(WeakReference<Context> context, String title, String text) {
        if (quizListener.isQuizActivityInForeground()) {
            return;
        }
        Intent intent = new Intent(context.get(), MyMainActivity.class);

        // A random request code keeps each PendingIntent distinct instead of reusing an earlier
        // one.
        Random r = new Random();
        PendingIntent pendingIntent = PendingIntent.getActivity(context.get(), r.nextInt(), intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) context.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O. Creating one that already exists is
        // allowed, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("quiz_notification_channel", context.get().getString(R.string.quiz_notification_channel), NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.get(), "quiz_notification_channel")
                .setSmallIcon(R.drawable.ic_logo_white_36dp)
                .setColor(AppController.getColor(context.get(), R.color.mainColor))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_ALL)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);


        notificationBuilder.setContentTitle(title);
        notificationBuilder.setCategory("event");
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setContentText(text);

        if (notificationManager == null) {
            return;
        }

        try {
            // Any failure to post the notification is swallowed.
            notificationManager.notify(this.channel.hashCode(), notificationBuilder.build());
        } catch (Exception ex) { }
    }

    public void getResult(ResponseListener listener)
    {
        svcCtrl.getResult(quizId, listener);
    }

    /**
     * Clears local questions and marks the quiz FINISHED. The session key and quiz id are kept.
     */
    public void finish()
    {
        Log.d("QUIZLOG", "finish");
        questionMap.clear();
        quizState = QuizState.FINISHED;
        try {
            svcCtrl.finish();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /****************************************
     *
     * Getters
     *
     *****************************************/

    public String getSkey()         { return skey; }
    public int getQuizId()          { return quizId; }
    public int getLifes()           { return lifes; }
    public boolean usedLifes()      { return usedLifes; }
    public int getPlayersCount()    { return playersCount; }
    public boolean isPlaying()      { return playing; }
    public void eliminate ()        { playing = false; }
    public QuizState getQuizState() { return quizState; }
    public void setQuizState(QuizState quizState) { this.quizState = quizState; }
    public boolean isViewOpen()     { return isViewOpen; }
    public void setViewOpen(boolean isViewOpen) { this.isViewOpen = isViewOpen; }
    public int getLifesTimeout()    { return lifesTimeout; }
    public String getChannel()      { return channel; }
    public void decrementLife()     { lifes--; }
    public void setPlaying(boolean playing) { this.playing = playing; }

    public void setUsedLifes(boolean ul) { usedLifes = ul; }

    public PendingAnswer getPendingAnswer() {
        return pendingAnswer;
    }

    /**
     * Keeps the quiz id the answer belonged to, so after a session change an answer from an older
     * quiz is not sent.
     */
    private class PendingAnswer {
        int quizId;
        int questionId;
        int answerId;
        ResponseListener listener;

        public PendingAnswer(int quizId, int questionId, int answerId, ResponseListener listener) {
            this.quizId = quizId;
            this.questionId = questionId;
            this.answerId = answerId;
            this.listener = listener;
        }
    }

    /**
     * Shows a question, or parks it when no session exists yet. It starts a session if the quiz id
     * is new, then drops stale, already shown or already parked questions.
     */
    private void onQuestionReceived(final String body)
    {
        Log.d("QUIZLOG", "onQuestionReceived: " + body);

        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        int newQuizId = json.optInt("quiz_id", -1);
        if (newQuizId > 0) {
            // createSession sets quizId and seeds this question before returning, but its network
            // reply comes later. The state is therefore UNINITIALIZED below and the question is
            // parked.
            if (quizId == 0  || quizId != newQuizId) {
                quizId = 0;
                createSession(body);
            }
        }

        int questionId = json.optInt("question_id");
        int seq = json.optInt("seq");

        // An equal seq passes, which lets the same question be refilled after createSession seeded
        // it and set lastQuestionSeq from this same body.
        if (seq < lastQuestionSeq) {
            Log.d("QUIZLOG", "onQuestionReceived: QUESTION OLD");
            return;
        }

        QuizQuestion q = getQuestion(questionId);
        if (q != null) {
            if (q.isQuestionDisplayed()) {
                Log.d("QUIZLOG", "onQuestionReceived: QUESTION ALREADY RECEIVED");
                return;
            }
        } else {
            q = new QuizQuestion();
        }
        // If this question is already parked for display, it is neither reprocessed nor given a
        // new timer.
        if (questionId == pendingQuestionId) {
            Log.d("QUIZLOG", "onQuestionReceived: QUESTION ALREADY RECEIVED AND PENDING TO DISPLAY");
            return;
        }

        lastQuestionId = questionId;
        lastQuestionSeq = seq;

        q.setResult(false);
        // An existing entry is updated in place, so an answer index restored by createSession is
        // kept.
        q.setDuration(Math.max(json.optInt("duration", 0), MIN_QUESTION_DURATION));
        q.setCanUseLife(!json.optBoolean("lifes_disallowed", false));
        q.setId(questionId);
        q.setSeq(seq);
        q.setText(json.optString("text"));
        q.clearAnswerList();

        JSONArray answers = json.optJSONArray("options");
        if (answers != null) {
            for (int i = 0; i < answers.length(); i++) {
                String opt = answers.optString(i);
                // Options stop at the first empty string. For ["A","","C"] only "A" is added.
                if (opt.isEmpty()) {
                    break;
                }

                QuizAnswer answer = new QuizAnswer();

                answer.setText(opt);
                answer.setIndex(i);
                q.addAnswer(answer);
            }
        }

        questionMap.put(q.getId(), q);

        if (json.has("players")) {
            try {
                playersCount = json.getInt("players");
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

        // A new question supersedes any parked question or result.
        pendingQuestionId = 0;
        pendingQuestionTs = 0;
        pendingResultId = 0;
        if (quizState == QuizState.UNINITIALIZED) {
            pendingQuestionId = q.getId();
            pendingQuestionTs = System.currentTimeMillis();
            // Because durations are at least 9000, duration / 3 is at least 3000, so this wait is
            // always the 1000 ms cap.
            long timeoutToShowError = Math.min(q.getDuration() / 3, MAX_TIME_TO_SHOW_SLOW_INTERNET_MS);
            Log.d("QUIZLOG", "onQuestionReceived: SLOW INTERNET DETECTED: waiting for " + timeoutToShowError + "ms to show error message");
            slowInternetHandler.postDelayed(slowInternetRunnable, timeoutToShowError);
            return;
        }

        quizState = QuizState.IN_QUESTION;
        try {
            quizListener.showQuizView(QuizQuestionFragment.newInstance(q.getId()), TAG_VIEW, true);
            q.setQuestionDisplayed(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Shows the outcome of a question with per-option counts and percentages, or parks it while no
     * session exists. It reuses the stored question so the local answer index is kept.
     */
    private void onResultReceived(final String body)
    {
        Log.d("QUIZLOG", "onResultReceived: " + body);

        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        int newQuizId = json.optInt("quiz_id", -1);
        if (newQuizId > 0) {
            if (quizId == 0 || quizId != newQuizId) {
                quizId = 0;
                createSession(body);
            }
        }

        int resultQid = json.optInt("question_id");
        QuizQuestion q = getQuestion(resultQid);
        int myAnswerIdx = -1;

        if (q != null) {
            if (q.isResultDisplayed()) {
                Log.d("QUIZLOG", "onResultReceived: RESULT ALREADY RECEIVED");
                return;
            }
            // The answer index is read before the entry is rewritten, so the result screen can
            // compare it with the correct one. For an unknown question it stays -1.
            myAnswerIdx = q.getMyAnswerIndex();
        } else {
            q = new QuizQuestion();
        }
        if (resultQid == pendingResultId) {
            Log.d("QUIZLOG", "onResultReceived: RESULT ALREADY RECEIVED AND PENDING TO DISPLAY");
            return;
        }

        // Unlike questions, the seq check comes after the duplicate checks. A result normally
        // carries its question's seq, which passes because equal values are allowed.
        int seq = json.optInt("seq");
        if (seq < lastQuestionSeq) {
            Log.d("QUIZLOG", "onQuestionReceived: RESULT OLD");
            return;
        }
        lastQuestionSeq = seq;

        q.setResult(true);
        q.setId(resultQid);
        q.setSeq(seq);
        q.setText(json.optString("text"));
        q.setMyAnswerIndex(myAnswerIdx);
        // optInt gives 0 when "correct" is missing, so option 0 would then be marked correct.
        q.setCorrectAnswerIndex(json.optInt("correct"));

        JSONArray answers = json.optJSONArray("options");
        JSONArray stats = json.optJSONArray("stats");

        q.clearAnswerList();

        if (answers != null && stats != null) {

            // Calc total.
            int total = 0;
            // The total counts every stat entry, including ones beyond an empty option that the
            // loop below stops at.
            for (int i = 0; i < stats.length(); i++) {
                total += stats.optInt(i, 0);
            }

            // Set answers.
            for (int i = 0; i < answers.length(); i++) {
                String opt = answers.optString(i);
                if (opt.isEmpty()) {
                    break;
                }

                QuizAnswer answer = new QuizAnswer();

                answer.setText(opt);
                answer.setCount(stats.optInt(i));
                answer.setIndex(i);
                answer.setCorrect(q.getCorrectAnswerIndex()==answer.getIndex());

                // Percentages are truncated. For stats [30, 10], the total is 40 and the options
                // get 75 and 25. For stats [1, 1, 1], each gets 33. If the total is 0, the float
                // division gives NaN, which the cast turns into 0.
                int total_stats = (int) ((float)answer.getCount()/total*100);
                answer.setPercent(total_stats);

                q.addAnswer(answer);
            }
        }

        questionMap.put(q.getId(), q);

        if (json.has("players")) {
            try {
                playersCount = json.getInt("players");
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

        pendingQuestionId = 0;
        pendingQuestionTs = 0;
        pendingResultId = 0;
        // A parked result always waits the full 1000 ms before the slow-internet path.
        if (quizState == QuizState.UNINITIALIZED) {
            pendingResultId = q.getId();
            Log.d("QUIZLOG", "onResultReceived: SLOW INTERNET DETECTED: waiting for " + MAX_TIME_TO_SHOW_SLOW_INTERNET_MS + "ms to show error message");
            slowInternetHandler.postDelayed(slowInternetRunnable, MAX_TIME_TO_SHOW_SLOW_INTERNET_MS);
            return;
        }

        // Here the view is shown directly on the calling thread, unlike the posted flushes.
        quizState = QuizState.IN_QUESTION_RESULT;
        quizListener.showQuizView(QuizQuestionFragment.newInstance(q.getId()), TAG_VIEW, true);
        q.setResultDisplayed(true);
    }

    /**
     * Drops any parked screen and closes the quiz view. An open question or the eliminated screen
     * is left in place.
     */
    private void onHideReceived(final String body)
    {
        Log.d("QUIZLOG", "onHideReceived: " + body);

        pendingQuestionId = 0;
        pendingQuestionTs = 0;
        pendingResultId = 0;
        try {
            if (quizState != QuizState.IN_QUESTION && quizState != QuizState.IN_ELIMINATED_SCREEN) {
                quizListener.closeQuizView(TAG_VIEW);
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Shows the final result screen once per quiz id. The raw body is passed to the fragment, and
     * a quiz id not seen before is adopted without opening a session.
     */
    private void onFinishReceived(final String body)
    {
        Log.d("QUIZLOG", "onFinishReceived: " + body);

        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }

        // Adopting a new quiz id resets receivedFinish, so FINISH from a different quiz is still
        // shown.
        int newQuizId = json.optInt("quiz_id", -1);
        if (newQuizId > 0) {
            if (quizId == 0 || quizId != newQuizId) {
                quizId = newQuizId;
                receivedFinish = false;
            }
        }

        // receivedFinish is reset when a new quiz id is taken over, here or in createSession, so
        // the result screen opens once per quiz.
        if (receivedFinish) {
            Log.d("QUIZLOG", "onFinishReceived: FINISH ALREADY RECEIVED");
            return;
        }
        receivedFinish = true;

        if (json.has("players")) {
            try {
                playersCount = json.getInt("players");
            } catch (JSONException e) {
                Logger.logException(e);
            }
        }

        // Clearing the pending ids stops a parked question or result from being shown after the
        // final screen when a session completes.
        quizState = QuizState.IN_QUIZ_RESULT;
        pendingQuestionId = 0;
        pendingQuestionTs = 0;
        pendingResultId = 0;
        try {
            quizListener.showQuizView(QuizResultFragment.newInstance(body), TAG_VIEW, true);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Created in the constructor. onQuestionReceived and onResultReceived post the runnable, and
     * the session callbacks cancel it.
     */
    public Handler slowInternetHandler;
    public Runnable slowInternetRunnable;

    /**
     * Turns a server error payload into maps with "field", "cause" and "value", using "" for
     * missing keys. It returns an empty list when the response is not JSON or has no "errors"
     * array, and skips entries that are not objects.
     */
    public List<Map<String, String>> getErrors(Object response)
    {
        List<Map<String, String>> list = new ArrayList<>();

        JSONObject json = null;
        try {
            // Parses the response's string form, so both a JSONObject and a raw JSON string are
            // accepted.
            json = new JSONObject(response.toString());
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (json != null) {
            JSONArray errors = json.optJSONArray("errors");
            if (errors != null) {
                for (int i = 0; i < errors.length(); i++) {
                    JSONObject error = errors.optJSONObject(i);
                    if (error != null) {
                        Map<String, String> map = new ArrayMap<>();

                        map.put("field", error.optString("field", ""));
                        map.put("cause", error.optString("cause", ""));
                        map.put("value", error.optString("value", ""));

                        list.add(map);
                    }
                }
            }
        }
        return list;
    }
}
