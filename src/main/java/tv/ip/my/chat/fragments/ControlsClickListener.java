/*
 * Handles taps on the buttons of an AudioVideoSettingsFragment, one listener object per button,
 * with action choosing the behaviour. Each click reads and changes state on the fragment's
 * ChatController, such as audio mute, video and screen-share mode, audio receive and output
 * routing, and swaps the top icon of the matching button. Work in the host activity is reached by
 * casting getActivity() to MyActivityController or, for output changes, by checking for
 * BaseVideoActivity. Several branches finish with updateControls so the panel is redrawn from
 * controller state, and several activity calls are wrapped so that their exceptions are dropped.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.TextView;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;

public final class ControlsClickListener implements View.OnClickListener {
    /**
     * Chooses the branch of onClick. 0 is audioTxButton, 1 videoTxButton, 2 screen share, 3 close,
     * 4 the output menu, 5 to 8 the output choices, 9 video receive and 10 pipButton; any other
     * value toggles the nick label.
     */
    public final int action;
    /**
     * The fragment whose controller, buttons and host activity each branch uses.
     */
    public final AudioVideoSettingsFragment owner;

    public ControlsClickListener(AudioVideoSettingsFragment audioVideoSettingsFragment, int action) {
        this.action = action;
        this.owner = audioVideoSettingsFragment;
    }

    @Override 
    public final void onClick(View view) {
        int currentAction = this.action;
        AudioVideoSettingsFragment fragment = this.owner;
        switch (currentAction) {
            case 0:
                // Mute state changes only while transmitting. audioPaused picks the direction: a
                // paused stream is unmuted and shows the mic-on icon, otherwise it is muted and
                // shows mic-off.
                if (fragment.controller.isTransmitting()) {
                    ChatController controller = fragment.controller;
                    int icon;
                    TextView button;
                    androidx.fragment.app.FragmentActivity activity;
                    if (controller.audioPaused) {
                        controller.unmuteAudio();
                        button = fragment.audioTxButton;
                        activity = fragment.getActivity();
                        icon = R.drawable.ic_mic_on_36dp;
                    } else {
                        controller.muteAudio();
                        button = fragment.audioTxButton;
                        activity = fragment.getActivity();
                        icon = R.drawable.ic_mic_off_36dp;
                    }
                    // The drawable goes in the top slot and the other three slots stay empty, so
                    // the icon sits above the button text.
                    button.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(activity, icon), null, null);
                }

                // Recording is stopped on every tap of this button, whether or not audio was
                // toggled. An exception from the activity is swallowed, and returning here ends
                // onClick just as the break would.
                try {
                    if(fragment.getActivity() != null) {
                        ((MyActivityController)fragment.getActivity()).stopRecording();
                    }
                } catch (Exception exception) {
                    return;
                }
                break;
            case 1:
                // Video toggling is skipped when not transmitting and during audio-only calls
                // (audioCall), but startRecording below still runs.
                if (fragment.controller.isTransmitting() && !fragment.controller.audioCall) {
                    // Starts at 1 so that if the activity lookup throws, none of the index checks
                    // below match and only startRecording runs.
                    int selectedIndex = 1;
                    try {
                        selectedIndex = ((MyActivityController)fragment.getActivity()).getSelectedIndex();
                    } catch (Exception ignored) {
                    }

                    if (selectedIndex == 2) {
                        boolean pendingRequest;
                        // If hasPendingRequest throws, the trace is printed and the click takes
                        // the restore path, as if no request were pending.
                        try {
                            pendingRequest = ((MyActivityController)fragment.getActivity()).hasPendingRequest();
                        } catch (Exception e) {
                            e.printStackTrace();
                            pendingRequest = false;
                        }

                        try {
                            if (pendingRequest) {
                                fragment.controller.disableCallNotify();
                                ((MyActivityController)fragment.getActivity()).playSound();
                                fragment.videoTxButton.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_video_off_36dp), null, null);
                            } else {
                                fragment.controller.restoreCallMode();
                                ((MyActivityController)fragment.getActivity()).clearCache();
                                fragment.videoTxButton.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_video_on_36dp), null, null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Indexes 3 and 4 only set status 2 on or off and redraw the panel.
                            // Any other index changes nothing here.
                            if (selectedIndex == 3) {
                                ((MyActivityController)fragment.getActivity()).setStatus(2, true);
                                fragment.updateControls();
                            } else if (selectedIndex == 4) {
                                ((MyActivityController)fragment.getActivity()).setStatus(2, false);
                                fragment.updateControls();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Recording is restarted after every tap of this button, even when the video
                // branch was skipped.
                try {
                    if(fragment.getActivity() != null) {
                        ((MyActivityController)fragment.getActivity()).startRecording();
                    }
                } catch (Exception exception) {

                }
                break;
            case 2:
                if (fragment.controller.isTransmitting()) {
                    // Audio-only calls leave screen sharing alone and return before
                    // updateControls.
                    if (fragment.controller.audioCall) {
                        return;
                    }

                    int selectedIndex;
                    try {
                        selectedIndex = ((MyActivityController)fragment.getActivity()).getSelectedIndex();
                    } catch (Exception e) {
                        // A failed lookup yields 1. That falls to the last branch below and, not
                        // being 4, returns with no change.
                        selectedIndex = 1;
                    }

                    // Index 2 turns status 3 on. Index 3 resets state and then turns status 3 off.
                    // Both go on to updateControls. Index 4 ends sharing by hand and returns
                    // without updateControls.
                    if (selectedIndex == 2) {
                        ((MyActivityController)fragment.getActivity()).setStatus(3, true);
                    } else if (selectedIndex == 3) {
                        ((MyActivityController)fragment.getActivity()).resetState();
                        ((MyActivityController)fragment.getActivity()).setStatus(3, false);
                    } else {
                        if (selectedIndex == 4) {
                            ((MyActivityController)fragment.getActivity()).setStatus(3, false);
                            // For index 4 the icons are set directly instead of through
                            // updateControls: screen share shows its off icon, and video shows its
                            // on icon again after restoreCallMode.
                            fragment.screenShareButton.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_stop_screen_share_off_36dp), null, null);
                            fragment.controller.restoreCallMode();
                            ((MyActivityController)fragment.getActivity()).clearCache();
                            fragment.videoTxButton.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_video_on_36dp), null, null);
                        }
                        return;
                    }

                    fragment.updateControls();
                }
                break;
            case 3:
                // Dismissal allows state loss, so a tap that comes after the activity saved its
                // state still closes the dialog instead of throwing.
                fragment.dismissAllowingStateLoss();
                break;
            case 4:
                // Controls refresh before the selector
                // opens, so it shows the current state.
                if (fragment.audioOutputSelector.getVisibility() == View.GONE) {
                    fragment.updateControls();
                    fragment.audioOutputSelector.setVisibility(View.VISIBLE);
                } else {
                    fragment.audioOutputSelector.setVisibility(View.GONE);
                }
                break;
            case 5:
                // Each output choice closes the selector first. Choice 5 sets isAudioRxOn and
                // calls setAudioReceive(false). Choices 6 to 8 do the reverse unless audioRxEnabled is
                // set, then pick speaker, earpiece or Bluetooth.
                fragment.audioOutputSelector.setVisibility(View.GONE);
                fragment.controller.isAudioRxOn = true;
                fragment.controller.setAudioReceive(false);
                fragment.updateControls();
                // Only a BaseVideoActivity host is told of the change; other hosts just get the
                // redrawn controls.
                if (fragment.getActivity() instanceof BaseVideoActivity) {
                    ((BaseVideoActivity)fragment.getActivity()).postUserUpdate();
                }
                break;
            case 6:
                fragment.audioOutputSelector.setVisibility(View.GONE);
                // When audioRxEnabled is already true, the receive flags are left alone and only
                // the route changes.
                if (!fragment.controller.audioRxEnabled) {
                    fragment.controller.isAudioRxOn = false;
                    fragment.controller.setAudioReceive(true);
                }

                fragment.controller.audioConfig.routeToSpeakerphone();
                fragment.updateControls();
                if (fragment.getActivity() instanceof BaseVideoActivity) {
                    ((BaseVideoActivity)fragment.getActivity()).postUserUpdate();
                }
                break;
            case 7:
                fragment.audioOutputSelector.setVisibility(View.GONE);
                if (!fragment.controller.audioRxEnabled) {
                    fragment.controller.isAudioRxOn = false;
                    fragment.controller.setAudioReceive(true);
                }

                fragment.controller.audioConfig.routeToEarpiece();
                fragment.updateControls();
                if (fragment.getActivity() instanceof BaseVideoActivity) {
                    ((BaseVideoActivity)fragment.getActivity()).postUserUpdate();
                }
                break;
            case 8:
                fragment.audioOutputSelector.setVisibility(View.GONE);
                if (!fragment.controller.audioRxEnabled) {
                    fragment.controller.isAudioRxOn = false;
                    fragment.controller.setAudioReceive(true);
                }

                fragment.controller.audioConfig.requestBluetoothSco();
                fragment.updateControls();
                if (fragment.getActivity() instanceof BaseVideoActivity) {
                    ((BaseVideoActivity)fragment.getActivity()).postUserUpdate();
                }
                break;
            case 9:
                // videoRxEnabled decides both isInCall and the setVideoRx argument, which always take
                // opposite values.
                if (fragment.controller.videoRxEnabled) {
                    fragment.controller.isInCall = true;
                    fragment.controller.setVideoRx(false);
                } else {
                    ChatController controller = fragment.controller;
                    controller.isInCall = false;
                    controller.setVideoRx(true);
                }
                break;
            case 10:
                // The field a on this holder is flipped, and the button shows the icon for the new
                // value: false gets the picture-in-picture off icon, true gets the on icon.
                // resumePlayback then runs in both cases.
                androidx.emoji2.text.StateHolder pipState = fragment.controller.emojiCompat;
                if (pipState.a) {
                    pipState.a = false;
                    fragment.pipButton.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_picture_in_picture_off_36), null, null);
                } else {
                    pipState.a = true;
                    fragment.pipButton.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_picture_in_picture_36), null, null);
                }

                ((MyActivityController)fragment.getActivity()).resumePlayback();
                break;
            default:
                // Same toggle pattern for hwEncoderSupported, shown on nickLabelButton: true
                // becomes false with the label-off icon, false becomes true with the label-on
                // icon, and playback is resumed afterwards.
                SettingsStore settings = fragment.controller.settings;
                if (settings.hwEncoderSupported) {
                    settings.hwEncoderSupported = false;
                    fragment.nickLabelButton.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_video_nick_label_off_36dp), null, null);
                } else {
                    settings.hwEncoderSupported = true;
                    fragment.nickLabelButton.setCompoundDrawablesWithIntrinsicBounds(null, androidx.core.content.ContextCompat.getDrawable(fragment.getActivity(), R.drawable.ic_video_nick_label_36dp), null, null);
                }

                ((MyActivityController)fragment.getActivity()).resumePlayback();
        }

    }
}
