/*
 * Posted work for a MetaverseFragment. Action 0 reruns refresh. Any other action shows a
 * start-failed alert with a close button, unless the activity is gone or finishing.
 */
package tv.ip.my.metaverse;

import android.app.AlertDialog;

import tv.ip.box.R;
import tv.ip.my.activities.DismissClickListener2;

public final class MetaverseRefreshRunnable implements Runnable {

    public final int action;
    public final MetaverseFragment fragment;

    public MetaverseRefreshRunnable(MetaverseFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        switch (action) {
            case MetaverseFragment.DEFAULT_ACTION: {
                // refresh uses startButton and finishButton, so onCreateView must already have
                // run.
                fragment.refresh();
            }
            break;
            default: {
                // Returns when getActivity() gives nothing or is finishing, so no dialog is built for a
                // closing screen.
                if ((fragment.getActivity() == null) || fragment.getActivity().isFinishing()) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setTitle(R.string.metaverse_start_failed_dialog_title);
                builder.setMessage(R.string.metaverse_start_failed_dialog_message);
                builder.setPositiveButton(R.string.close, new DismissClickListener2(12));
                builder.create().show();
            }
            break;
        }
    }
}
