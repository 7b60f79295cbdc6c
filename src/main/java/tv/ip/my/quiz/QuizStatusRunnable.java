package tv.ip.my.quiz;

import tv.ip.my.activities.ResultCallback;

/**
 * Target must be a PollSession and payload a String, or the casts throw.
 */
public final class QuizStatusRunnable implements Runnable {
    public final int action;
    public final ResultCallback callback;

    public QuizStatusRunnable(ResultCallback resultCallback, int action) {
        this.action = action;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Both actions reset pollId to 0 before handling the payload, so that the retried
            // session is not taken for one already created.
            case 0:
                PollSession pollSession = (PollSession) this.callback.target;
                pollSession.pollId = 0;
                pollSession.handleSession((String) this.callback.payload);
                return;
            default:
                ((PollSession) this.callback.target).pollId = 0;
                ((PollSession) this.callback.target).handleSession((String) this.callback.payload);
                return;
        }
    }
}
