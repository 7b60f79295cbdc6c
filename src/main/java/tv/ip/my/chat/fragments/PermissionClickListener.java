/*
 * Handles the buttons of an audio and video setup fragment, with the action fixed at construction.
 * Action 0 closes the fragment with true. Actions 1 and 2 turn the camera or microphone off when
 * it is active and permitted, and otherwise ask for the permission. Any other action asks the
 * hosting activity for mode permissions and closes with false.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.permission.Permission;

public final class PermissionClickListener implements View.OnClickListener {
    public final int action;
    public final AvSetupFragment fragment;

    public PermissionClickListener(AvSetupFragment avSetupFragment, int numberOfTimestamps) {
        this.action = numberOfTimestamps;
        this.fragment = avSetupFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                this.fragment.close(true);
                return;
            }
            case 1: {
                // The camera counts as on only when the controller is not paused and the CAMERA
                // permission is held; otherwise the tap requests the permission through the
                // fragment's camera listener.
                if (!ChatController.instance.isPaused && Permission.hasPermission(this.fragment.getContext(), "android.permission.CAMERA")) {
                    ChatController.instance.disableCallNotify();
                    // After turning the camera off, the description and icon switch to the turn-on
                    // state so the next tap's meaning shows.
                    view.setContentDescription(this.fragment.getString(R.string.turn_on_camera));
                    Context context = this.fragment.getContext();
                    Object ignored = androidx.core.content.ContextCompat.class;
                    ((ImageButton)view).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_video_off_36dp));
                    this.fragment.removeCameraPreview();
                    return;
                }
                this.fragment.requestPermission(this.fragment.cameraPermissionListener, this.fragment.getString(R.string.need_camera_permission), true, "android.permission.CAMERA");
                return;
            }
            case 2: {
                // Same rule for audio: when not audioPaused and RECORD_AUDIO is granted, the tap
                // mutes; otherwise it requests the permission.
                if (!ChatController.instance.audioPaused && Permission.hasPermission(this.fragment.getContext(), "android.permission.RECORD_AUDIO")) {
                    ChatController.instance.muteAudio();
                    view.setContentDescription(this.fragment.getString(R.string.turn_on_microphone));
                    Context context = this.fragment.getContext();
                    Object ignored = androidx.core.content.ContextCompat.class;
                    ((ImageButton)view).setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_mic_off_36dp));
                    return;
                }
                this.fragment.requestPermission(this.fragment.audioPermissionListener, this.fragment.getString(R.string.need_record_audio_permission), true, "android.permission.RECORD_AUDIO");
                return;
            }
            default: {
                Context context = this.fragment.getContext();
                // Only a BaseVideoActivity context gets the request; a null or other context goes
                // straight to closing.
                if (context instanceof BaseVideoActivity) {
                    // A failure of requestModePermissions is swallowed, so close(false) still
                    // runs.
                    try {
                        ((BaseVideoActivity)context).requestModePermissions();
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                }
                this.fragment.close(false);
                return;
            }
        }
    }
}
