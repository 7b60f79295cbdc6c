/*
 * Runs two jobs for RoomActivity, chosen by mode. Mode 0 clears the chat fragment and reloads the
 * room messages from the start. Any other mode restarts the countdown of the user's remaining
 * time, but only when the user is logged in, txDuration is not negative, and either a refresh is
 * pending or the own nick has an enabled entry.
 */
package tv.ip.my.activities;

import android.os.CountDownTimer;
import android.view.View;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ServerRoomCache;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.model.ChatListener;

public final class RoomTaskRunnable implements Runnable {
    public final int mode;
    public final RoomActivity activity;

    public RoomTaskRunnable(RoomActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        RoomActivity activity = this.activity;
        switch (mode) {
            case 0:
                ChatListener chatListener = activity.chatFragment;
                if (chatListener != null) {
                    ((ChatFragment2) chatListener).resetMessages();
                }

                // Loads from offset 0, after the reset above, so the fragment fills from empty
                // instead of adding duplicates to old messages.
                activity.controller.loadMessages(0L, activity.room.getDisplayName(), "room");
                activity.updateNestedRoomsButton();

                return;
            default:
                activity.controller.isLoggedInUser();

                ChatController chatController = activity.controller;
                chatController.hasEnabledEntry(chatController.getOwnNick());

                if (!activity.controller.isLoggedInUser()) {
                    return;
                }

                ChatController chatController2 = activity.controller;

                ServerRoomCache serverRoomCache2 = chatController2.conferenceManager;

                // A negative txDuration stops the countdown from being set up at all.
                if ((serverRoomCache2.txDuration * 1000) < 0) {
                    return;
                }

                // If no refresh is pending, the countdown starts only when the own nick has an
                // enabled entry.
                if (!activity.pendingRefresh) {
                    ChatController chatController3 = activity.controller;

                    if (!chatController3.hasEnabledEntry(chatController3.getOwnNick())) {
                        return;
                    }
                }

                ChatController chatController4 = activity.controller;

                ServerRoomCache serverRoomCache = chatController4.conferenceManager;
                serverRoomCache.lastLoadTime = System.currentTimeMillis();

                ChatController chatController5 = activity.controller;
                long timeToExpiry = chatController5.conferenceManager.getTimeToExpiry(chatController5.username);

                // Milliseconds are turned into whole seconds by integer division, so 90500 ms
                // becomes 90 and the rest is dropped.
                activity.remainingSeconds = timeToExpiry / 1000L;

                activity.countdownText.setVisibility(View.VISIBLE);

                String str = ChatController.formatDuration(timeToExpiry, true);
                activity.countdownText.setText(str);

                CountDownTimer countDownTimer = activity.countdownTimer;
                // Any running timer is cancelled first, so two timers never count down on the
                // shared countdownText.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                // The new TickTimer runs for timeToExpiry ms and is given this runnable with code
                // 3.
                activity.countdownTimer = new TickTimer(this, timeToExpiry, 3);
                activity.countdownTimer.cancel();
                activity.countdownTimer.start();
                return;
        }
    }

}
