/*
 * Runs a quiz timer step for a QuizManager on its handler, with kind choosing the step. Kind 0
 * ends the waiting phase: it cancels the shared timer, marks the manager not ready in state 2 and
 * runs a host task on the UI thread. It then shows any question still pending its timer and any
 * still pending its result. Kind 1 shows a pending question only while it is fresh, and every
 * other kind shows a pending result. Each step clears the pending ids it reads, so this runnable
 * handles a question at most once.
 */
package tv.ip.my.quiz;

import android.os.Handler;

import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.RoomActivityTask;

public final class QuizTimerRunnable implements Runnable {
    /**
     * 0 for the shared timer step, 1 for the fresh-question check, any other value for the result
     * step.
     */
    public final int kind;
    public final QuizManager manager;

    public QuizTimerRunnable(QuizManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        QuizManager manager = this.manager;
        switch (this.kind) {
            case 0:
                Handler handler = manager.handler;
                QuizListener quizListener = manager.listener;
                // Cancels any further scheduled run of the manager's shared timer runnable.
                handler.removeCallbacks(manager.timerRunnable);
                manager.ready = false;
                manager.state = 2;
                try {
                    HostActivity hostActivity = (HostActivity) quizListener;
                    // The host task is skipped while the activity is finishing, and an error from
                    // it is reported without ending the step.
                    if (!hostActivity.isFinishing()) {
                        hostActivity.runOnUiThread(new RoomActivityTask(hostActivity, 5));
                    }
                } catch (Exception e) {
                    kotlinx.coroutines.AppHelpers.reportException(e);
                }
                // Show a question still waiting for its timer
                int timeoutId = manager.timeoutQuestionId;
                if (timeoutId > 0) {
                    QuizQuestion question = manager.getQuestion(timeoutId);
                    // The pending id and start time are cleared even when the question is no
                    // longer in the map, so a stale id is dropped.
                    manager.timeoutQuestionId = 0;
                    manager.timeoutStartTime = 0L;
                    if (question != null) {
                        // State 3 marks a question on screen; if a pending result is shown below,
                        // the state ends at 5.
                        manager.state = 3;
                        QuizQuestionFragment2 fragment = QuizQuestionFragment2.newInstance(question.id);
                        HostActivity hostActivity = (HostActivity) quizListener;
                        hostActivity.showQuizView(fragment, true);
                        question.timerStarted = true;
                    }
                }
                // Show a question still waiting for its answer
                int answerTimeoutId = manager.answerTimeoutQuestionId;
                if (answerTimeoutId > 0) {
                    QuizQuestion question = manager.getQuestion(answerTimeoutId);
                    manager.answerTimeoutQuestionId = 0;
                    if (question != null) {
                        // State 5, together with hasResult, marks the question as showing its
                        // result.
                        manager.state = 5;
                        QuizQuestionFragment2 fragment = QuizQuestionFragment2.newInstance(question.id);
                        HostActivity hostActivity = (HostActivity) quizListener;
                        hostActivity.showQuizView(fragment, true);
                        question.hasResult = true;
                    }
                }
                break;
            case 1:
                int pendingId = manager.timeoutQuestionId;
                if (pendingId > 0) {
                    QuizQuestion question = manager.getQuestion(pendingId);
                    manager.timeoutQuestionId = 0;
                    if (question != null) {
                        // Example: with a 9000 ms timer the question is shown only within the
                        // first 3000 ms of timeoutStartTime. At 4000 ms it is dropped, and its id
                        // has already been cleared.
                        long elapsed = System.currentTimeMillis() - manager.timeoutStartTime;
                        manager.timeoutStartTime = 0L;
                        // Only show the question while enough of its time is left
                        if (elapsed < question.timerDuration / 3) {
                            manager.state = 3;
                            QuizQuestionFragment2 fragment = QuizQuestionFragment2.newInstance(question.id);
                            HostActivity hostActivity = (HostActivity) manager.listener;
                            hostActivity.showQuizView(fragment, true);
                            question.timerStarted = true;
                        }
                    }
                }
                break;
            // Any kind other than 0 or 1 only handles a pending result, the same way kind 0 does
            // at its end.
            default:
                int pendingAnswerId = manager.answerTimeoutQuestionId;
                if (pendingAnswerId > 0) {
                    QuizQuestion question = manager.getQuestion(pendingAnswerId);
                    manager.answerTimeoutQuestionId = 0;
                    if (question != null) {
                        manager.state = 5;
                        QuizQuestionFragment2 fragment = QuizQuestionFragment2.newInstance(question.id);
                        HostActivity hostActivity = (HostActivity) manager.listener;
                        hostActivity.showQuizView(fragment, true);
                        question.hasResult = true;
                    }
                }
                break;
        }
    }
}
