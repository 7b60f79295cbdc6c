/*
 * Delayed step that shows a poll question or its results from a PollSession, chosen by action.
 * Action 0 takes the session's questionId, clears it and the start time, and opens the question
 * with state 3 only if less than a third of its duration has passed. Any other action takes
 * pendingQuestionId, clears it, sets state 5, opens the fragment and marks the results shown. An
 * id of zero or less leaves everything unchanged.
 */
package tv.ip.my.quiz;

import tv.ip.my.activities.BaseVideoActivity;

public final class QuizTimeoutRunnable implements Runnable {
    public final int action;
    public final PollSession session;

    public QuizTimeoutRunnable(PollSession pollSession, int action) {
        this.action = action;
        this.session = pollSession;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                PollSession pollSession = this.session;
                int questionId = pollSession.questionId;
                if (questionId > 0) {
                    PollQuestion question = pollSession.getQuestion(questionId);
                    // The id is cleared before the remaining checks, so the same question is never
                    // offered twice, even when it turns out to be missing or late.
                    pollSession.questionId = 0;
                    if (question != null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        long startTime = pollSession.questionStartTime;
                        // If the start time was 0, the elapsed time is the whole clock value, so
                        // the question is never shown.
                        pollSession.questionStartTime = 0;
                        // Only show the question if less than a third of its time has passed
                        if (currentTimeMillis - startTime < (((long) question.durationMs) / 3)) {
                            pollSession.state = 3;
                            QuizQuestionFragment fragment = QuizQuestionFragment.newInstance(question.id);
                            ((BaseVideoActivity) pollSession.host).showQuizFragment(fragment);
                            // The question is marked closed only after its fragment has been
                            // handed to the activity.
                            question.closed = true;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                PollSession pollSession2 = this.session;
                int pendingId = pollSession2.pendingQuestionId;
                if (pendingId > 0) {
                    PollQuestion question2 = pollSession2.getQuestion(pendingId);
                    pollSession2.pendingQuestionId = 0;
                    if (question2 != null) {
                        pollSession2.state = 5;
                        // The same fragment factory is used for results; the session's state 5 is
                        // what distinguishes this case from showing the question.
                        QuizQuestionFragment fragment = QuizQuestionFragment.newInstance(question2.id);
                        ((BaseVideoActivity) pollSession2.host).showQuizFragment(fragment);
                        question2.resultsShown = true;
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
