/*
 * Handles clicks on CallActivity's in-call controls, with the kind passed at construction picking
 * the action. The video, speaker and microphone toggles change state on the shared ChatController
 * and then redraw the clicked ImageButton through CallActivity.setButtonIcon, passing a state flag
 * with the off and on icons. Audio route buttons change AudioRouteController state and then
 * schedule a UI refresh. The reject button notifies the callers before hanging up. The remaining
 * kinds show or hide the conference view, or open the conversation list, the chat screen or the
 * contact picker.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.controller.AudioRouteController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.Contact;

public final class CallControlClickListener implements View.OnClickListener {
    public final int kind;
    public final CallActivity activity;

    public CallControlClickListener(CallActivity callActivity, int kind) {
        this.kind = kind;
        this.activity = callActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        // knownCaller starts true and is cleared only in the one-to-one reject branch, when the
        // first caller is missing from the local database.
        boolean knownCaller = true;
        CallActivity callActivity = this.activity;
        switch (kind) {
            case 0:
                // Video can be toggled only during an active call that is not audio-only. The icon
                // is redrawn from videoOff even if starting or stopping threw, so it follows the
                // controller's state after the attempt.
                if (callActivity.controller.isCallActive() && !callActivity.controller.audioCall) {
                    boolean videoEnabled = callActivity.isVideoEnabled();
                    try {
                        if (videoEnabled) {
                            callActivity.controller.stopVideo();
                            callActivity.onVideoStopped();
                        } else {
                            callActivity.controller.startVideo();
                            callActivity.onVideoStarted();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CallActivity.setButtonIcon(callActivity, (ImageButton) view, callActivity.controller.videoOff, R.drawable.ic_videocam_off_48dp, R.drawable.ic_videocall_48dp);
                }
                return;
            case 1: {
                ChatController chatController = callActivity.controller;
                if (chatController.speakerOn) {
                    // speakerOff is kept as the inverse of the requested speaker state, and the
                    // icon is drawn from it.
                    chatController.speakerOff = true;
                    chatController.setSpeakerOn(false);
                } else {
                    chatController.speakerOff = false;
                    chatController.setSpeakerOn(true);
                }
                CallActivity.setButtonIcon(callActivity, (ImageButton) view, callActivity.controller.speakerOff, R.drawable.ic_speaker_off_48dp, R.drawable.ic_speaker_48dp);
                return;
            }
            case 2:
                if (callActivity.controller.isCallActive()) {
                    ChatController chatController = callActivity.controller;
                    // The icon is drawn from micMuted as read after the toggle, so it shows the
                    // controller's resulting state.
                    if (chatController.micMuted) {
                        chatController.unmuteMic();
                    } else {
                        chatController.muteMic();
                    }
                    CallActivity.setButtonIcon(callActivity, (ImageButton) view, callActivity.controller.micMuted, R.drawable.ic_mic_off_48dp, R.drawable.ic_mic_48dp);
                }
                return;
            case 3:
                // For a one-to-one call, the rejection is sent unless settings.silentReject is
                // set. Only the first entry of callUsers decides whether the caller is known. For
                // example, with callUsers ["u1","u2"] and u1 missing from ChatDatabase, rejectCall
                // receives false and both users are sent USERBUSY.
                if (!callActivity.isGroupCall) {
                    ChatController chatController = callActivity.controller;
                    if (!chatController.settings.silentReject) {
                        ArrayList callUsers = chatController.callUsers;
                        if (callUsers.size() > 0) {
                            if (ChatDatabase.instance.getUserByNick((String) callUsers.get(0)) == null) {
                                knownCaller = false;
                            }
                            chatController.notificationClient.rejectCall(callUsers, knownCaller);
                            if (!knownCaller) {
                                for (String user : (ArrayList<String>) callUsers) {
                                    chatController.sendCallStatus("USERBUSY", user, false);
                                }
                            }
                        }
                    }
                } else {
                    ChatController chatController = callActivity.controller;
                    // For a group call, every participant id is collected, rejected with false and
                    // sent USERBUSY.
                    if (!chatController.settings.silentReject) {
                        ArrayList participantNicks = new ArrayList();
                        for (Contact participant : (List<Contact>) callActivity.participants) {
                            participantNicks.add(participant.id);
                        }
                        if (participantNicks.size() > 0) {
                            chatController.notificationClient.rejectCall(participantNicks, false);
                            for (String user : (ArrayList<String>) participantNicks) {
                                chatController.sendCallStatus("USERBUSY", user, false);
                            }
                        }
                    }
                }
                // hangUp runs after both branches, including when silentReject is set or there is
                // nobody to notify.
                callActivity.hangUp();
                return;
            case 4:
                callActivity.startActivity(new Intent(callActivity, MyConversationListActivity.class));
                return;
            case 5:
                callActivity.conferenceView.setVisibility(View.VISIBLE);
                return;
            case 6:
                callActivity.conferenceView.setVisibility(View.GONE);
                return;
            case 7:
                callActivity.controller.openChatScreen(callActivity);
                return;
            case 8: {
                callActivity.getClass();
                Intent intent = new Intent(callActivity, MyUserListActivity.class);
                // EXTRA_TYPE 1 and ACTION_CHOSE_MULTIPLE ask the user list for several contacts.
                // The picked list comes back through resultLauncher.
                intent.putExtra("EXTRA_TYPE", 1);
                intent.putExtra("ACTION_CHOSE_MULTIPLE", true);
                intent.putExtra("EXTRA_TITLE", callActivity.getString(R.string.contacts));
                callActivity.resultLauncher.launch(intent);
                return;
            }
            case 9: {
                AudioRouteController audioRouter = callActivity.controller.audioRouter;
                AudioManager audioManager = audioRouter.audioManager;
                // An active Bluetooth SCO link is closed first and the speaker request reset to
                // false, so the toggle below always turns the speakerphone on when leaving
                // Bluetooth.
                if (audioManager.isBluetoothScoOn()) {
                    audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                    audioRouter.speakerphoneRequested = false;
                }
                // speakerphoneRequested is flipped and applied in one step. routeState then
                // becomes 1 when the speakerphone is on and 2 when it is off.
                audioManager.setSpeakerphoneOn(audioRouter.speakerphoneRequested ^= true);
                if (audioRouter.speakerphoneRequested) {
                    audioRouter.routeState = 1;
                } else {
                    audioRouter.routeState = 2;
                }
                CallActivity.scheduleUiRefresh(callActivity);
                return;
            }
            case 10:
                // Kind 10 calls updateBluetoothRoute with false and the default kind calls it with
                // true. Both then schedule a UI refresh.
                callActivity.controller.audioRouter.updateBluetoothRoute(false);
                CallActivity.scheduleUiRefresh(callActivity);
                return;
            case 11:
                if (callActivity.controller.isCallActive()) {
                    ChatController chatController = callActivity.controller;
                    if (chatController.micMuted) {
                        chatController.unmuteMic();
                        // Kind 11 draws the icon from the action taken rather than from micMuted:
                        // false after unmuting, true after muting.
                        CallActivity.setButtonIcon(callActivity, (ImageButton) view, false, R.drawable.ic_mic_off_48dp, R.drawable.ic_mic_48dp);
                    } else {
                        chatController.muteMic();
                        CallActivity.setButtonIcon(callActivity, (ImageButton) view, true, R.drawable.ic_mic_off_48dp, R.drawable.ic_mic_48dp);
                    }
                }
                return;
            default:
                callActivity.controller.audioRouter.updateBluetoothRoute(true);
                CallActivity.scheduleUiRefresh(callActivity);
                return;
        }
    }
}
