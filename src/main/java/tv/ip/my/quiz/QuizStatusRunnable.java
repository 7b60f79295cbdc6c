package tv.ip.my.quiz;

import tv.ip.my.activities.ResultCallback;

/**
 * Target must be a PollSession and payload a String, or the casts throw.
 */
public final class QuizStatusRunnable implements Runnable {
    public final int action;
    public final ResultCallback callback;

    public QuizStatusRunnable(ResultCallback resultCallback, int i) {
        this.action = i;
        this.callback = resultCallback;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Action 0 resets pollId to 0 before handling the payload. Any other action handles
            // the payload with pollId unchanged.
            case 0:
                PollSession pollSession = (PollSession) this.callback.target;
                pollSession.pollId = 0;
                pollSession.handleSession((String) this.callback.payload);
                return;
            default:
                ((PollSession) this.callback.target).handleSession((String) this.callback.payload);
                return;
        }
    }
}
