/*
 * Wraps another ApiCallback for an answer request and updates the owning session before passing
 * each result on to the delegate. A nonzero kind means the owner is a QuizManager; zero means it
 * is a PollSession. On success it clears the owner's pending request, stores value on the question
 * with this id and sets state 4. On error it scans the server's error list, forwards the error,
 * and for network or 5xx failures hands itself to an ActionRunnable while this id still matches
 * the owner's latest answered question.
 */
package tv.ip.my.quiz;

import androidx.core.content.res.ApiCallback;

import java.util.Iterator;
import java.util.Map;

import kotlinx.coroutines.AppHelpers;

import org.json.JSONObject;

import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.RoomActivityTask;
import tv.ip.my.controller.ApiException;
import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.my.util.NotificationType;

public final class QuizRequestCallback extends ApiCallback {
    /**
     * Selects the owner's type and the branch taken: nonzero casts owner to QuizManager, and 0
     * casts it to PollSession.
     */
    public final int kind;
    /**
     * Question id; it is used to look up the question on success and to decide whether a failed
     * request is still current.
     */
    public final int id;
    public final Object owner;
    /**
     * The chosen answer, written to the question's selectedIndex or chosenOption only after the
     * server accepts it.
     */
    public final int value;
    public final ApiCallback delegate;

    public QuizRequestCallback(int id, int value, int kind, ApiCallback delegate, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.id = id;
        this.value = value;
        this.delegate = delegate;
    }

    @Override
    public final void onError(ApiException apiException, String errorBody, NotificationType notificationType) {
        if (this.kind != 0) {
            try {
                String message = apiException.message;
                errorBody.getClass();
            } catch (Exception ignored) {
            }
            if (errorBody != null) {
                boolean showExpired = false;
                try {
                    ((QuizManager) this.owner).getClass();
                    // Each parsed entry is read as a map with "field" and "cause" strings. An
                    // entry missing either key throws a NullPointerException here, which is caught
                    // and reported below, and showExpired stays false.
                    Iterator iterator = QuizManager.parseErrors(errorBody).iterator();
                    // Only the first "too late" or "not playing" error counts
                    while (iterator.hasNext()) {
                        Map next = (Map) iterator.next();
                        // Matching ignores case, so {"field":"QUIZ_ID","cause":"Too-Late"} counts
                        // as well.
                        if ((((String) next.get("field")).equalsIgnoreCase("quiz_id") && ((String) next.get("cause")).equalsIgnoreCase("too-late"))
                                || (((String) next.get("field")).equalsIgnoreCase("skey") && ((String) next.get("cause")).equalsIgnoreCase("not-playing"))) {
                            // A match leads to the expired task only if the manager still has a
                            // listener; with no listener the loop still stops here.
                            showExpired = ((QuizManager) this.owner).listener != null;
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppHelpers.reportException(e);
                }
                if (showExpired) {
                    try {
                        BaseVideoActivity baseVideoActivity = (BaseVideoActivity) ((QuizManager) this.owner).listener;
                        // No task is posted to an activity that is already finishing;
                        // RoomActivityTask with action 4 then runs on the UI thread.
                        if (!baseVideoActivity.isFinishing()) {
                            baseVideoActivity.runOnUiThread(new RoomActivityTask(baseVideoActivity, 4));
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            try {
                // The delegate receives every error, whether or not it matched. Any exception it
                // throws is swallowed so that the retry check below still runs.
                this.delegate.onError(apiException, errorBody, notificationType);
            } catch (Exception ignored) {
            }
            if (apiException != null) {
                try {
                    int code = apiException.code;
                    // Retry on network or server errors while the quiz is still running
                    if ((code == 0 || code >= 500) && ((QuizManager) this.owner).sessionStarted && this.id == ((QuizManager) this.owner).lastAnswer) {
                        // Calling run() rather than start() executes the runnable synchronously on
                        // the current thread.
                        new Thread(new ActionRunnable(11, this)).run();
                    }
                } catch (Exception e) {
                    AppHelpers.reportException(e);
                }
            }
        } else {
            try {
                String message = apiException.message;
                errorBody.getClass();
            } catch (Exception ignored) {
            }
            if (errorBody != null) {
                try {
                    ((PollSession) this.owner).getClass();
                    Iterator iterator = PollSession.parseErrors(errorBody).iterator();
                    while (iterator.hasNext()) {
                        Map next = (Map) iterator.next();
                        if ((((String) next.get("field")).equalsIgnoreCase("poll_id") && ((String) next.get("cause")).equalsIgnoreCase("too-late"))
                                || (((String) next.get("field")).equalsIgnoreCase("skey") && ((String) next.get("cause")).equalsIgnoreCase("not-playing"))) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    AppHelpers.reportException(e);
                }
            }
            try {
                this.delegate.onError(apiException, errorBody, notificationType);
            } catch (Exception ignored) {
            }
            if (apiException != null) {
                try {
                    int code = apiException.code;
                    // Retry on network or server errors for the question still being answered
                    if ((code == 0 || code >= 500) && this.id == ((PollSession) this.owner).answeredQuestionId) {
                        new Thread(new ActionRunnable(6, this)).run();
                    }
                } catch (Exception e) {
                    AppHelpers.reportException(e);
                }
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject response, NotificationType notificationType) {
        JSONObject body;
        if (this.kind != 0) {
            ((QuizManager) this.owner).pendingAnswer = null;
            body = response.optJSONObject("body");
            try {
                ((QuizManager) this.owner).getQuestion(this.id).selectedIndex = this.value;
                ((QuizManager) this.owner).state = 4;
            } catch (Exception e) {
                AppHelpers.reportException(e);
            }
        } else {
            ((PollSession) this.owner).answerRequest = null;
            body = response.optJSONObject("body");
            try {
                ((PollSession) this.owner).getQuestion(this.id).chosenOption = this.value;
                ((PollSession) this.owner).state = 4;
            } catch (Exception e) {
                AppHelpers.reportException(e);
            }
        }
        try {
            body.toString();
        } catch (Exception ignored) {
        }
        try {
            // The delegate is told last, after the owner already reflects the accepted answer.
            this.delegate.onSuccess(response, notificationType);
        } catch (Exception ignored) {
        }
    }
}
