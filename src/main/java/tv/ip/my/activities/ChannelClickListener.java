/*
 * Opens the conversation list when a channel screen's conversation button is clicked, unless the
 * controller's settings report a restricted state. Each branch starts MyConversationListActivity,
 * tints conversationButton white and tints conversationButton2 with the toolbar color.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.view.View;

import androidx.core.content.ContextCompat;

import tv.ip.box.R;

/**
 * The activity's controller and buttons are read at click time, not at construction, so they
 * reflect the activity's state when the user clicks.
 */
public final class ChannelClickListener implements View.OnClickListener {
    public final int mode;
    public final ChannelActivity activity;

    public ChannelClickListener(ChannelActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ChannelActivity activity = this.activity;
        Intent intent;

        // Mode 0 and every other value start the same activity and apply the same two tints, only
        // in a different order, so the mode does not change the outcome.
        switch (mode) {
            default: {
                // While settings are restricted the click does nothing: no activity starts and
                // both buttons keep their current tint.
                if (!activity.controller.settings.isRestricted()) {
                    intent = new Intent(activity, MyConversationListActivity.class);
                    activity.startActivity(intent);
                    activity.conversationButton.setColorFilter(ContextCompat.getColor(activity, R.color.always_white));
                    activity.conversationButton2.setColorFilter(ContextCompat.getColor(activity, R.color.tool_bar_button_color));
                }

                return;
            }

            case 0: {
                if (!activity.controller.settings.isRestricted()) {
                    intent = new Intent(activity, MyConversationListActivity.class);
                    activity.startActivity(intent);
                    activity.conversationButton2.setColorFilter(ContextCompat.getColor(activity, R.color.tool_bar_button_color));
                    activity.conversationButton.setColorFilter(ContextCompat.getColor(activity, R.color.always_white));
                }

                return;
            }
        }
    }
}
