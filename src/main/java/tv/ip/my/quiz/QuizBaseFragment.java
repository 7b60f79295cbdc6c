/*
 * Base fragment for quiz screens: on attach it takes its QuizListener and QuizManager from the
 * host activity, and on detach it drops both.
 */
package tv.ip.my.quiz;

import android.content.Context;

import tv.ip.my.activities.HostActivity;

public class QuizBaseFragment extends androidx.fragment.app.Fragment {
    public QuizListener listener;
    public QuizManager quizManager;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuizListener) {
            this.listener = ((QuizListener) context);
            this.quizManager = ((HostActivity)listener).quizManager;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    public void close() {
        // override
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        quizManager = null;
    }
}
