/*
 * Base for poll fragments. On attach it requires the host to implement
 * PollController.PollListener, keeps the host as listener and fetches its PollController. Both are
 * cleared on detach, so subclasses can use them only between onAttach and onDetach.
 */
package tv.ip.my.quiz;

import android.content.Context;

import androidx.fragment.app.Fragment;

public class PollBaseFragment extends Fragment {

    protected PollController.PollListener listener;
    protected PollController controller;

    public PollBaseFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PollController.PollListener) {
            listener = (PollController.PollListener) context;
            controller = listener.getPollController();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void close() {
        // override
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        controller = null;
    }

}
