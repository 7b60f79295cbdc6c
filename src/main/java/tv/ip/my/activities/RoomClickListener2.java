/*
 * Routes clicks on RoomActivity's buttons by an integer action fixed at construction. Actions 0
 * and 1 open MyConversationListActivity and recolor the two conversation buttons; any other value
 * handles the collaboration button. That branch either changes an active transmission, toggles
 * streaming directly, or builds a dialog kept in the activity's currentDialog, whose buttons are
 * RoomDialogClickListener instances with their own action codes. All state read or changed lives
 * on the activity and its controller.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;

public final class RoomClickListener2 implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value other than 0 or 1 means the collaboration button.
     */
    public final int action;
    public final RoomActivity activity;

    public RoomClickListener2(RoomActivity activity, int action) {
        this.action = action;
        this.activity = activity;

    }

    @Override
    public final void onClick(View v) {
        final int action = this.action;
        final RoomActivity activity = this.activity;
        switch (action) {
            case 0: /* conversation button click listener */ {
                Intent intent = new Intent(activity, MyConversationListActivity.class);
                activity.startActivity(intent);
                // conversationButton2 takes the toolbar color and conversationButton turns white;
                // case 1 sets the same colors in the other order, so both cases leave the buttons
                // in the same state.
                activity.conversationButton2.setColorFilter(ContextCompat.getColor(activity, R.color.tool_bar_button_color));
                activity.conversationButton.setColorFilter(ContextCompat.getColor(activity, R.color.always_white));
            }
            break;
            case 1: /* conversation home button click listener */ {
                activity.startActivity(new Intent(activity, MyConversationListActivity.class));
                activity.conversationButton.setColorFilter(ContextCompat.getColor(activity, R.color.always_white));
                activity.conversationButton2.setColorFilter(ContextCompat.getColor(activity, R.color.tool_bar_button_color));
            }
            break;
            default: /* colaboration button click listener */ {
                // With a transmission already active, the click sets tx mode 1 and sends a request
                // for the own nick with false as the second argument.
                if (activity.txActive) {
                    activity.setTxMode(1);
                    activity.controller.requestTransmission(activity.controller.getOwnNick(), false, activity.controller.hasEnabledEntry(activity.controller.getOwnNick()));
                } else {
                    // Taken when the user is not logged in, has a follower, or the activity
                    // reports visible; otherwise the countdown dialogs below are used.
                    if (!activity.controller.isLoggedInUser() || activity.controller.hasFollower() || activity.isVisible()) {
                        boolean hideDialog = activity.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE)
                                .getBoolean("hide_request_mediatx_dialog", false);
                        // The preference key matches the one given to createDontShowAgainView, so
                        // ticking that box makes later clicks skip the confirmation, as muted
                        // audio also does.
                        if (activity.controller.audioMuted || hideDialog) {
                            activity.toggleStreaming();
                        } else {
                            activity.dismissDialog();
                            activity.currentDialog = new AlertDialog.Builder(activity)
                                    .setTitle(R.string.request_colaboration_dialog_title)
                                    .setMessage(R.string.request_colaboration_dialog_message)
                                    .setView(activity.createDontShowAgainView("hide_request_mediatx_dialog"))
                                    .setPositiveButton(R.string.request_colaboration_dialog_confirm_btn, new RoomDialogClickListener(activity, 2))
                                    .setNegativeButton(R.string.cancel, new RoomDialogClickListener(activity, 1))
                                    .create();
                            // The dialog stays stored in currentDialog even when it is not shown.
                            if (!activity.isFinishing()) activity.currentDialog.show();
                        }
                    } else {
                        // currentDialog holds one dialog, so any open one is dismissed
                        // before the field is replaced.
                        activity.dismissDialog();
                        // A negative scaled duration, e.g. txDuration -1 giving -1000, sends the
                        // request with true, true and returns without any dialog.
                        if (activity.controller.conferenceManager.txDuration * 1000 < 0) {
                            activity.controller.requestTransmission(activity.controller.getOwnNick(), true, true);
                            return;
                        }

                        // Only more than one second left shows the countdown; exactly 1000 ms
                        // falls to the empty-count dialog.
                        if (activity.controller.conferenceManager.getTimeToExpiry(activity.controller.username) > 1000L) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            final View view = View.inflate(activity, R.layout.dialog_tx_count_view, null);
                            ((TextView) view.findViewById(R.id.time_txt)).setText(ChatController.formatDuration(activity.controller.conferenceManager.getTimeToExpiry(activity.controller.username), false));

                            activity.currentDialog = builder.setView(view)
                                    .setPositiveButton(R.string.start, new RoomDialogClickListener(activity, 7))
                                    .setNegativeButton(R.string.cancel, new RoomDialogClickListener(activity, 6))
                                    .create();
                            // Returning here leaves the dialog assigned but unshown; otherwise
                            // control reaches the shared show call below.
                            if (activity.isFinishing()) return;
                        } else {
                            final View view = View.inflate(activity, R.layout.dialog_empty_tx_count_view, null);
                            activity.currentDialog = new AlertDialog.Builder(activity).setView(view)
                                    .setPositiveButton(R.string.understand, new RoomDialogClickListener(activity, 0)).create();
                            if (activity.isFinishing()) return;
                        }
                        // Shows whichever of the two dialogs was built above.
                        activity.currentDialog.show();
                    }
                }
            }
            break;
        }
    }


}
