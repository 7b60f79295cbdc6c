/*
 * Base fragment that ties itself to its host activity. When attached, it keeps the host as its
 * listener and takes the host's poll session as interactionHelper. When detached, it clears both
 * references, so subclasses must expect them to be null outside the attached period.
 */
package tv.ip.my.quiz;

import android.content.Context;

import tv.ip.my.activities.BaseVideoActivity;

public class QuizFragment extends androidx.fragment.app.Fragment {
    public PollSession interactionHelper;
    public QuizFragmentListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QuizFragmentListener) {
            QuizFragmentListener quizFragmentListener = (QuizFragmentListener) context;
            this.listener = quizFragmentListener;
            // The host must be a BaseVideoActivity as well as a QuizFragmentListener, or this cast
            // throws a ClassCastException during attach.
            this.interactionHelper = ((BaseVideoActivity) quizFragmentListener).pollSession;
            return;
        }
        // Reached only for a context that does not implement QuizFragmentListener, so attaching to
        // any other host fails immediately.
        throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
        this.interactionHelper = null;
    }
}
