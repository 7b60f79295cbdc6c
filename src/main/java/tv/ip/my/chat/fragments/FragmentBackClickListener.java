/*
 * Handles a click in a channel period fragment by popping the activity's fragment back stack.
 * Action 0 only pops. Any other action first subscribes the current user to channel activity from
 * the selected period's timestamp, passing the activity's typeface callback, and then pops.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;

public final class FragmentBackClickListener implements View.OnClickListener {
    public final int action;
    public final ChannelPeriodFragment fragment;
    public FragmentBackClickListener(ChannelPeriodFragment channelPeriodFragment, int numberOfPeriods) {
        this.action = numberOfPeriods;
        this.fragment = channelPeriodFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.fragment.getActivity().getSupportFragmentManager().popBackStack();
                return;
            }
            default: {
                ChatController chatController = ChatController.instance;
                // Requires selectedPeriod to be set and the activity to be a MyActivityController,
                // since both are used without a check, and reads them before the pop.
                chatController.dataStore.subscribeChannelActivity(chatController.username, this.fragment.selectedPeriod.timestamp, ((MyActivityController) this.fragment.getActivity()).getTypefaceCallback());
                this.fragment.getActivity().getSupportFragmentManager().popBackStack();
                return;
            }
        }
    }
}
