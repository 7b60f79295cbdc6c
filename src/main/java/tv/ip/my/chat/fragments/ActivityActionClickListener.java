/*
 * Handles a view click for a video channel fragment by asking its hosting activity to reload
 * content, with the action fixed at construction. Action 0 reloads unconditionally, and any other
 * value reloads only while the activity reports it is not ready. Nothing happens when the
 * fragment's activity is not a MyActivityController, which includes a null activity.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import tv.ip.my.activities.MyActivityController;

public final class ActivityActionClickListener implements View.OnClickListener {
    public final int action;
    public final VideoChannelFragment fragment;
    public ActivityActionClickListener(VideoChannelFragment videoChannelFragment, int numberOfChannels) {
        this.action = numberOfChannels;
        this.fragment = videoChannelFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                if (this.fragment.getActivity() instanceof MyActivityController) {
                    ((MyActivityController) this.fragment.getActivity()).reloadContent();
                }
                return;
            }
            default: {
                if (this.fragment.getActivity() instanceof MyActivityController && !((MyActivityController) this.fragment.getActivity()).isReady()) {
                    ((MyActivityController) this.fragment.getActivity()).reloadContent();
                }
                return;
            }
        }
    }
}
