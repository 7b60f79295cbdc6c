package tv.ip.my.quiz;

import android.view.View;

import tv.ip.my.activities.BaseVideoActivity;

/**
 * Both actions do the same thing: they close the quiz through the fragment's listener. A null
 * listener does nothing, and a failing cast or close is ignored.
 */
public final class QuizClickListener implements View.OnClickListener {
    public final int action;
    public final QuizResultFragment fragment;

    public QuizClickListener(QuizResultFragment fragment1, int i) {
        fragment = fragment1;
        action = i;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                QuizResultFragment f0 = fragment;

                try {
                    if (f0.listener != null) {
                        ((BaseVideoActivity)f0.listener).closeQuiz();
                    }
                }
                catch (Exception e) {
                    // ignore
                }
                break;
            default:
                QuizResultFragment f1 = fragment;
                try {
                    if (f1.listener != null) {
                        ((BaseVideoActivity)f1.listener).closeQuiz();
                    }
                }
                catch (Exception e) {
                    // ignore
                }
        }
    }
}
