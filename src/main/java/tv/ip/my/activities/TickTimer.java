/*
 * Runs one-second countdowns for several screens. onTick writes the remaining time into the screen
 * chosen by the mode. onFinish clears that display and runs the screen's end step: re-enabling the
 * SMS resend link, ending a room session, reopening the current room, or closing a verification
 * dialog. Modes 0 to 3 update views directly in the timer callbacks. The default mode posts its
 * text through a main-looper Handler and calls the fragment directly on finish.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;

import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.metaverse.MetaverseRoomFragment;

/**
 * Countdown ticking once a second; {@code mode} selects the screen it updates.
 */
public final class TickTimer extends CountDownTimer {
    public final int mode;
    /**
     * The cast depends on the mode: a CallbackDispatcher for 0, MyRegistrationActivity for 1,
     * RoomActivity for 2, RoomTaskRunnable for 3, and MetaverseRoomFragment for any other value.
     */
    public final Object target;

    public TickTimer(final Object target, final long millisInFuture, final int kind) {
        // The interval is fixed at 1000 ms, so ms / 1000 in onTick gives whole seconds left. For
        // example, 59500 ms shows 59.
        super(millisInFuture, 1000L);
        this.mode = kind;
        this.target = target;
    }

    @Override
    public final void onTick(final long ms) {
        switch (this.mode) {
            case 0:
                BaseVideoActivity.updateTimerText((BaseVideoActivity) ((CallbackDispatcher) this.target).target, ms);
                return;
            case 1:
                final MyRegistrationActivity activity = (MyRegistrationActivity) this.target;
                // The resend text is filled with the seconds left, and the link stays unclickable
                // until onFinish.
                activity.smsResentText.setText(Html.fromHtml(String.format(activity.getString(R.string.loginSmsConfirmResendTxt), ms / 1000L)));
                activity.smsResentText.setClickable(false);
                return;
            case 2:
                ((RoomActivity) this.target).sessionTimeoutText.setText(ChatController.formatDuration(ms, true));
                return;
            case 3: {
                final BaseVideoActivity videoActivity = ((RoomTaskRunnable) this.target).activity;
                int defaultState = RoomActivity.DEFAULT_STATE;
                videoActivity.timerText.setText(ChatController.formatDuration(ms, true));
                return;
            }
            default:
                final MetaverseRoomFragment metaverseFragment = (MetaverseRoomFragment) this.target;
                final String text = String.format(Locale.ENGLISH, "%s (%ds)", metaverseFragment.getString(R.string.user_verification_dialog_msg), ms / 1000L);
                // Builds text such as "<verification message> (12s)" and hands it to the main
                // thread. Locale.ENGLISH keeps the seconds in ASCII digits.
                new Handler(Looper.getMainLooper()).post(new androidx.appcompat.app.ValueRunnable(this, 21, text));
        }
    }

    @Override
    public final void onFinish() {
        switch (this.mode) {
            case 0: {
                final CallbackDispatcher dispatcher = (CallbackDispatcher) this.target;
                ((BaseVideoActivity) dispatcher.target).timerText.setText("");
                ((BaseVideoActivity) dispatcher.target).timerText.setVisibility(View.GONE);
                return;
            }
            case 1:
                final MyRegistrationActivity activity = (MyRegistrationActivity) this.target;
                activity.smsResentText.setText(Html.fromHtml(activity.getString(R.string.loginSmsConfirmResendTxt2)));
                activity.smsResentText.setClickable(true);
                activity.smsCodeInput.setEnabled(true);
                // codeSent is reset before refreshCodeState runs, so that method reads the new
                // value.
                activity.codeSent = false;
                activity.refreshCodeState();
                return;
            case 2:
                final RoomActivity activity2 = (RoomActivity) this.target;
                activity2.sessionTimeoutText.setText("");
                activity2.sessionTimeoutView.setVisibility(View.GONE);
                // The dialog is stored on the activity even when it is not shown, and it is shown
                // only while the activity is still present. Any failure building or showing it is
                // ignored. Its OK button uses RoomDialogClickListener mode 3.
                try {
                    activity2.currentDialog = new AlertDialog.Builder(activity2).setTitle(R.string.session_finished).setMessage(R.string.session_finished_message).setPositiveButton(R.string.ok, new RoomDialogClickListener(activity2, 3)).setCancelable(false).create();
                    if (!activity2.isActivityGone()) {
                        activity2.currentDialog.show();
                    }
                } catch (Exception ignore) {
                }
                return;
            case 3: {
                final RoomTaskRunnable task = (RoomTaskRunnable) this.target;
                task.activity.timerText.setText("");
                final RoomActivity room = task.activity;
                room.timerText.setVisibility(View.GONE);
                // Switches to view mode 1, then reopens the current room with its stored key.
                // getCurrentRoom is read twice, once for the room and once for the key lookup.
                room.setViewMode(1);
                final ChatController controller = room.controller;
                final String currentRoom = controller.getCurrentRoom();
                final ChatController controller2 = room.controller;
                controller.openRoom(currentRoom, false, controller2.getRoomKey(controller2.getCurrentRoom()));
                return;
            }
            default:
                final MetaverseRoomFragment fragment = (MetaverseRoomFragment) this.target;
                // The dialog may already be null. onDismissed runs either way.
                if (fragment.dialog != null) {
                    fragment.dialog.dismiss();
                }
                fragment.onDismissed();
        }
    }
}
