/*
 * Closes the quiz when clicked by casting the fragment's listener to BaseVideoActivity and calling
 * closeQuiz, and does nothing if that listener is null. Action 0 and every other action value take
 * the same path. Any exception, including a failed cast, is caught and dropped, so a click never
 * throws.
 */
package tv.ip.my.quiz;

import android.view.View;

import tv.ip.my.activities.BaseVideoActivity;

public final class QuizClickListener implements View.OnClickListener {
    public final int action;
    public final QuizResultFragment fragment;

    public QuizClickListener(QuizResultFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                try {
                    if (fragment.listener != null) {
                        ((BaseVideoActivity)fragment.listener).closeQuiz();
                    }
                }
                catch (Exception e) {
                    // ignore
                }
                break;
            default:
                try {
                    if (fragment.listener != null) {
                        ((BaseVideoActivity)fragment.listener).closeQuiz();
                    }
                }
                catch (Exception e) {
                    // ignore
                }
        }
    }
}
