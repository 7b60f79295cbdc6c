/*
 * Acts as one click handler for many HostActivity controls, with actionId choosing the action. The
 * actions are leaving the screen, switching cameras, changing the chat and fullscreen layout,
 * requesting media transmission, showing captions, sending cloud-stream recorder commands, muting
 * and changing call video modes, handling favourites and sharing. Each branch reads and writes the
 * activity's fields directly, so the views and controllers must already be set up. A confirmation
 * dialog goes into the activity's single currentDialog slot after any earlier dialog is dismissed.
 * Its buttons use FragmentDialogClickListener or FragmentDismissListener, with this listener as
 * owner and a code per button.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import tv.ip.box.R;
import tv.ip.my.cloudStream.BotState;
import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ChatFragment;
import tv.ip.my.model.User;
import tv.ip.permission.Permission;

public final class HostButtonClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. Values 0 to 24 each have a case, and any other value behaves
     * like 24.
     */
    public final int actionId;
    public final HostActivity host;
    public HostButtonClickListener(HostActivity activity, int actionId) {
        this.actionId = actionId;
        host = activity;
    }

    @Override
    public final void onClick(View v) {
        HostActivity activity = host;
        switch (actionId)
        {
            case 0:
                activity.leaveScreen();
                break;
            case 14:
                activity.startActivity(new Intent(activity, MyPlaylistActivity.class));
                break;
            case 9:
                // A null or empty actionList switches nothing. Null entries are skipped, and every
                // other entry must be a MyMainView or the cast throws.
                if (activity.actionList != null && !activity.actionList.isEmpty())
                {
                    for (Object entry : activity.actionList)
                    {
                        if (entry != null)
                        {
                            ((MyMainView)entry).switchCamera();
                        }
                    }
                }
                break;
            case 13:
                activity.setExpandedState(true);
                break;
            case 4:
                activity.setExpandedState(false);
                break;
            case 3:
                // Outside fullscreen the chat is collapsed; in fullscreen the saved chat layout is
                // restored instead.
                if (!activity.fullscreenMode)
                {
                    activity.toggleChatExpanded(false);
                }
                else
                {
                    activity.restoreChatLayout();
                }
                break;
            case 6:
                // There are three transmission paths. With txActive set, the tx mode becomes 1 and
                // a request is sent with false. With no active stream and isLoggedInUser false, a
                // confirmation dialog or toggleStreaming follows. Otherwise a request is sent with
                // true.
                if (activity.txActive)
                {
                    activity.setTxMode(1);
                    activity.controller.requestTransmission(activity.controller.getOwnNick(), false, activity.controller.hasEnabledEntry(activity.controller.getOwnNick()));
                }
                else if (!activity.controller.isStreamActive() && !activity.controller.isLoggedInUser())
                {
                    // With a delay, the start dialog appears unless hide_start_mediatx_dialog is
                    // set. Without a delay, the request dialog appears only when audio is unmuted
                    // and hide_request_mediatx_dialog is unset.
                    if (activity.controller.channelModes.hasDelay)
                    {
                        SharedPreferences prefs = activity.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
                        if (!prefs.getBoolean("hide_start_mediatx_dialog", false))
                        {
                            // Any open dialog is dismissed first, because currentDialog
                            // holds only one reference and would lose the old one.
                            activity.dismissDialog();
                            // The buttons pass codes 1 and 0, and the request dialog below uses 3
                            // and 2. The four codes let one listener class tell the buttons of
                            // both dialogs apart.
                            activity.currentDialog = new AlertDialog.Builder(activity)
                                    .setTitle(R.string.start_colaboration_dialog_title)
                                    .setMessage(R.string.start_colaboration_dialog_message)
                                    .setView(activity.createDontShowAgainView("hide_start_mediatx_dialog"))
                                    .setPositiveButton(R.string.start_colaboration_dialog_confirm_btn, new FragmentDialogClickListener(this, 1))
                                    .setNegativeButton(R.string.cancel, new FragmentDialogClickListener(this, 0))
                                    .create();
                            // No dialog is shown on a finishing activity, whose window may already
                            // be gone. The dialog is still kept in currentDialog.
                            if (!activity.isFinishing())
                            {
                                activity.currentDialog.show();
                            }

                            // Returning here skips toggleStreaming. What happens next depends on
                            // which dialog button is pressed.
                            return;
                        }
                    }
                    else
                    {
                        SharedPreferences prefs = activity.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
                        boolean hideDialog = prefs.getBoolean("hide_request_mediatx_dialog", false);
                        if (!activity.controller.audioMuted && !hideDialog)
                        {
                            activity.dismissDialog();
                            activity.currentDialog = new AlertDialog.Builder(activity)
                                    .setTitle(R.string.request_colaboration_dialog_title)
                                    .setMessage(R.string.request_colaboration_dialog_message)
                                    .setView(activity.createDontShowAgainView("hide_request_mediatx_dialog"))
                                    .setPositiveButton(R.string.request_colaboration_dialog_confirm_btn, new FragmentDialogClickListener(this, 3))
                                    .setNegativeButton(R.string.cancel, new FragmentDialogClickListener(this, 2))
                                    .create();
                            if (!activity.isFinishing())
                            {
                                activity.currentDialog.show();
                            }

                            return;
                        }
                    }

                    // Reached when the relevant dialog is turned off by preference, or, without a
                    // delay, when audio is muted.
                    activity.toggleStreaming();
                }
                else
                {
                    // The third argument is true only when the controller reports no follower.
                    activity.controller.requestTransmission(activity.controller.getOwnNick(), true, !activity.controller.hasFollower());
                }
                break;
            // Switches to full chat mode. Video reception stops, the video frame and tab bar are
            // hidden, the full-chat toolbar is shown and the expand and retract buttons swap
            // places.
            case 1:
                activity.controller.setVideoRx(false);
                activity.restoreChatLayout();
                activity.videoRootFrame.setVisibility(View.GONE);
                activity.tabBar.setVisibility(View.GONE);
                activity.toolbarChatFull.setVisibility(View.VISIBLE);
                // bannerView may be null, so the flag and the reference are both checked before
                // hiding it.
                if (activity.bannerVisible && activity.bannerView != null)
                {
                    activity.bannerView.setVisibility(View.GONE);
                }

                activity.expandChatButton.setVisibility(View.GONE);
                activity.retractChatButton.setVisibility(View.VISIBLE);
                activity.chatExpanded = true;
                // the channel's chat tab may be another chat fragment (ChatFragment4), which has no full mode
                if (activity.chatFragment instanceof ChatFragment)
                {
                    ((ChatFragment) activity.chatFragment).fullChatMode = true;
                }
                break;
            // Only turns video reception back on and shows the controls. The views hidden in case
            // 1 are not restored here.
            case 2:
                activity.controller.setVideoRx(true);
                activity.showControls();
                break;
            case 5:
                ImageView captionButton;
                int iconRes;
                // ^= true flips closedCaptionOn and tests the new value in one step. A false value
                // becomes true, so the caption area and the "on" icon are shown.
                if (activity.closedCaptionOn ^= true)
                {
                    activity.closedCaptionRoot.setVisibility(View.VISIBLE);
                    captionButton = activity.closedCaptionButton;
                    iconRes = R.drawable.ic_closed_caption_on;
                    captionButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, iconRes));
                }
                else
                {
                    activity.closedCaptionRoot.setVisibility(View.GONE);
                    captionButton = activity.closedCaptionButton;
                    iconRes = R.drawable.ic_closed_caption_off;
                    captionButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(activity, iconRes));
                }
                break;
            // Each recorder case disables the sharing buttons before sending its command, so more
            // taps cannot send another command while the buttons stay disabled.
            case 17:
                activity.setSharingButtonsEnabled(false);
                activity.cloudStreamRecorder.sendAction(CommandType.PAUSE, new CloudRecorderCallback(activity, 2));
                break;
            case 18:
                activity.setSharingButtonsEnabled(false);
                // Paused playback is resumed with RESUME; in any other state play(false, ...) is
                // called.
                if (activity.cloudStreamRecorder.isState(BotState.CLS_STATE_BOT_PLAYING_PAUSED))
                {
                    activity.cloudStreamRecorder.sendCommand(CommandType.RESUME, new CloudRecorderCallback(activity, 0));
                }
                else
                {
                    activity.cloudStreamRecorder.play(false, new StreamActionListener(activity, 1));
                }
                break;
            case 20:
                activity.setSharingButtonsEnabled(false);
                activity.cloudStreamRecorder.sendCommand(CommandType.STOP, new StreamActionListener(activity, 2));
                break;
            case 19:
                activity.setSharingButtonsEnabled(false);
                activity.cloudStreamRecorder.sendCommand(CommandType.PAUSE, new CloudRecorderCallback(activity, 1));
                break;
            case 10:
                // Audio is toggled only while transmitting. updateMuteState runs either way, so
                // the button always matches the current state.
                if (activity.controller.isTransmitting())
                {
                    if (activity.controller.audioPaused)
                    {
                        activity.controller.unmuteAudio();
                    }
                    else
                    {
                        activity.controller.muteAudio();
                    }
                }

                activity.updateMuteState();
                break;
            case 11:
                if (activity.controller.isTransmitting() && !activity.controller.audioCall)
                {
                    // Only call modes 2, 3 and 4 change anything. In mode 2 the camera is turned
                    // off if it is disabled or CAMERA permission is missing; otherwise the call
                    // mode is restored and the camera enabled.
                    int mode = activity.getCallMode();
                    if (mode == 2)
                    {
                        if (activity.isCameraDisabled() || !Permission.hasPermission(activity, "android.permission.CAMERA"))
                        {
                            activity.controller.disableCallNotify();
                            activity.disableCamera();
                        }
                        else
                        {
                            activity.controller.restoreCallMode();
                            activity.enableCamera();
                        }
                    }
                    else if (mode == 3)
                    {
                        // Modes 3 and 4 both set video state 2, with true for mode 3 and false for
                        // mode 4.
                        activity.setVideoState(2, true);
                    }
                    else if (mode == 4)
                    {
                        activity.setVideoState(2, false);
                    }
                }

                activity.refreshCallButtons();
                break;
            case 12:
                if (activity.controller.isTransmitting() && !activity.controller.audioCall)
                {
                    // Sets video state 3, with true for mode 2 and false for modes 3 and 4. Mode 4
                    // also restores the call mode and enables the camera.
                    int mode = activity.getCallMode();
                    if (mode == 2)
                    {
                        activity.setVideoState(3, true);
                    }
                    else if (mode == 3)
                    {
                        activity.setVideoState(3, false);
                    }
                    else if (mode == 4)
                    {
                        activity.setVideoState(3, false);
                        activity.controller.restoreCallMode();
                        activity.enableCamera();
                    }
                }

                activity.refreshCallButtons();
                break;
            case 15:
                activity.setSharingButtonsEnabled(false);
                // A paused recording resumes at once. Otherwise the counter view is shown,
                // countdownSeconds starts at 3 and hideDelayRunnable is posted at once to
                // countdownHandler.
                if (activity.cloudStreamRecorder.isState(BotState.CLS_STATE_BOT_RECORDING_PAUSED))
                {
                    activity.cloudStreamRecorder.sendAction(CommandType.RESUME, new StreamActionListener(activity, 3));
                }
                else
                {
                    activity.clsCounterView.setVisibility(View.VISIBLE);
                    activity.countdownSeconds = 3L;
                    activity.countdownHandler.post(activity.hideDelayRunnable);
                }
                break;
            // Cancels the countdown. The counter is hidden, pending hideDelayRunnable posts are
            // removed so none fires later, and the count is reset to 3 for the next start.
            case 21:
                activity.clsCounterView.setVisibility(View.GONE);
                activity.countdownHandler.removeCallbacks(activity.hideDelayRunnable);
                activity.countdownSeconds = 3L;
                break;
            case 16:
                activity.setSharingButtonsEnabled(false);
                activity.cloudStreamRecorder.stop(false, new StreamActionListener(activity, 4));
                break;
            case 22:
                // If the channel user is stored and followed, a removal confirmation is shown.
                // Otherwise, including when no user is stored, the channel is followed directly
                // with no dialog.
                User user = ChatDatabase.instance.getUserByNick(activity.controller.getChannelPrefix());
                if (user != null && user.following)
                {
                    activity.dismissDialog();
                    activity.currentDialog = new AlertDialog.Builder(activity)
                            .setMessage(R.string.remove_from_favorites)
                            .setPositiveButton(R.string.yes_remove, new FragmentDismissListener(this, 1))
                            .setNegativeButton(R.string.cancel, new FragmentDismissListener(this, 0))
                            .create();
                    if (!activity.isFinishing())
                    {
                        activity.currentDialog.show();
                    }
                }
                else
                {
                    activity.controller.dataStore.setUserFollowed(activity.controller.getChannelPrefix(), true, false, activity.requestCallback);
                }
                break;
            // Cases 7 and 8 both share the link in the same way.
            case 7:
                ChatController.instance.shareLink(activity);
                break;
            case 8:
                ChatController.instance.shareLink(activity);
                break;
            case 23:
                // Also clears bannerVisible so later layout changes leave the banner alone.
                // Nothing happens when no banner exists.
                if (activity.bannerView != null)
                {
                    activity.bannerView.setVisibility(View.GONE);
                    activity.bannerVisible = false;
                }
                break;
            case 24:
                HostActivity.toggleTopicSubscription(activity);
                break;
            default:
                HostActivity.toggleTopicSubscription(activity);
        }

    }
}
