/*
 * A Runnable whose mode picks one CallActivity action, so the activity can post the same class to
 * its handlers for different jobs. These jobs are: hiding controls, starting the call, syncing
 * audio-route buttons and the proximity sensor, retrying the connection, hanging up, and, for any
 * other mode, releasing the player and exiting.
 */
package tv.ip.my.activities;

import android.view.View;

import tv.ip.box.R;

public final class CallActivityRunnable implements Runnable {

    public final int mode;

    public final CallActivity owner;

    public CallActivityRunnable(CallActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                owner.hideControls();
                // After the controls are hidden by hand, any pending automatic hide is cancelled
                // so it does not fire later.
                owner.mainHandler.removeCallbacks(owner.hideRunnable);
                break;
            }
            case 1: {
                owner.controller.startCall();
                // The remote side is marked active right after startCall and before the caller
                // info is refreshed.
                owner.isRemoteActive = true;
                CallActivity.updateCallerInfo(owner);
                break;
            }
            case 2: {
                // The Bluetooth buttons are shown only when the controller is busy and A2DP output
                // is on; otherwise they are removed from the layout.
                if (owner.controller.isBusy() && owner.controller.audioConfig.audioManager.isBluetoothA2dpOn()) {
                    owner.bluetoothButton.setVisibility(View.VISIBLE);
                    owner.bluetoothVideoButton.setVisibility(View.VISIBLE);
                } else {
                    owner.bluetoothButton.setVisibility(View.GONE);
                    owner.bluetoothVideoButton.setVisibility(View.GONE);
                }
                // Both Bluetooth buttons reflect the SCO state; the video-screen button also swaps
                // between the audio and disabled icons.
                if (owner.controller.audioConfig.audioManager.isBluetoothScoOn()) {
                    CallActivity.setButtonSelected(owner, owner.bluetoothButton, true);
                    CallActivity.setButtonIcon(owner, owner.bluetoothVideoButton, true,
                            R.drawable.ic_bluetooth_audio_36dp, R.drawable.ic_bluetooth_disabled_36dp);
                } else {
                    CallActivity.setButtonSelected(owner, owner.bluetoothButton, false);
                    CallActivity.setButtonIcon(owner, owner.bluetoothVideoButton, false,
                            R.drawable.ic_bluetooth_audio_36dp, R.drawable.ic_bluetooth_disabled_36dp);
                }
                if (owner.controller.audioConfig.audioManager.isSpeakerphoneOn()) {
                    CallActivity.setButtonSelected(owner, owner.speakerButton, true);
                } else {
                    CallActivity.setButtonSelected(owner, owner.speakerButton, false);
                }
                // The proximity sensor runs only when audio goes to the earpiece, meaning neither
                // the speakerphone nor Bluetooth SCO is on.
                if (!owner.controller.audioConfig.audioManager.isSpeakerphoneOn()
                        && !owner.controller.audioConfig.audioManager.isBluetoothScoOn()) {
                    owner.startProximitySensor();
                } else {
                    owner.stopProximitySensor();
                }
                break;
            }
            case 3: {
                // The scheduled retry is removed before retrying at once, so the same retry does
                // not run twice.
                owner.retryHandler.removeCallbacks(owner.retryRunnable);
                owner.retryConnection();
                break;
            }
            case 4: {
                owner.hangUp();
                break;
            }
            default: {
                CallActivity.releasePlayerAndExit(owner);
                break;
            }
        }
    }
}
