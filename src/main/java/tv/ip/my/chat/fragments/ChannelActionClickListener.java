/*
 * Handles taps on a channel options panel, with the action fixed at construction. Action 0 asks
 * the hosting BaseVideoActivity to moderate the channel. Action 1 opens the report screen for the
 * current channel. Any other action opens the invite list for the activity's channel on top of the
 * root container, if the activity is a MyActivityController and not locked.
 */
package tv.ip.my.chat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.activities.ReportActivity;
import tv.ip.my.controller.ChatController;

public final class ChannelActionClickListener implements View.OnClickListener {
    public final int action;
    public final ChannelOptionsFragment fragment;

    public ChannelActionClickListener(ChannelOptionsFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        Fragment fragment = this.fragment;
        switch (action) {
            case 0:
                // The cast fails when the host is not a BaseVideoActivity; the exception is
                // swallowed and the tap does nothing.
                try {
                    ((BaseVideoActivity) fragment.getActivity()).moderateChannel();
                } catch (Exception ignored) {
                }
                return;
            case 1: {
                Intent intent = new Intent(fragment.getContext(), ReportActivity.class);
                intent.putExtra("REPORT_TYPE", "report_type_channel");
                // The extra info embeds the channel name from the shared ChatController, for
                // example " (context: channel, channel: lobby)" for a channel named lobby.
                intent.putExtra("REPORT_EXTRA_INFO",
                        String.format(" (context: channel, channel: %s)", ChatController.instance.currentChannel));
                fragment.startActivity(intent);
                return;
            }
            default:
                if (fragment.getActivity() instanceof MyActivityController) {
                    MyActivityController activity = (MyActivityController) fragment.getActivity();
                    // A locked activity ignores the tap entirely.
                    if (!activity.isLocked()) {
                        // Popping the top back-stack entry first makes the invite list take that
                        // entry's place rather than stack above it.
                        if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                        String channelName = activity.getChannelName();
                        Fragment inviteFragment = new InviteListFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("channel", channelName);
                        inviteFragment.setArguments(bundle);
                        // add the invite list on top of the root container
                        transaction.add(R.id.root, inviteFragment, null);
                        // The back-stack entry lets Back remove the invite list again.
                        transaction.addToBackStack("invite_lit_fragment");
                        // Committing with state loss allowed avoids the exception thrown after the
                        // activity has saved its state, at the cost of losing the change if state
                        // is later restored.
                        transaction.commitAllowingStateLoss();
                        // The activity is told a fragment was added after the commit has been
                        // queued.
                        activity.onFragmentAdded(activity);
                    }
                }
                return;
        }
    }
}
