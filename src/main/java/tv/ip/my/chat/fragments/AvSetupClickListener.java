package tv.ip.my.chat.fragments;

import android.Manifest;
import android.view.View;

import androidx.core.content.ContextCompat;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.permission.Permission;

/**
 * The buttons of the camera and microphone setup dialog, chosen by action: 0 closes the dialog,
 * 1 switches the camera, 2 the microphone, and 3 (start) closes it and starts the playback.
 */
public final class AvSetupClickListener implements View.OnClickListener {
    public final int action;
    public final AvSetupFragment fragment;

    public AvSetupClickListener(AvSetupFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        AvSetupFragment fragment = this.fragment;
        ChatController controller = ChatController.instance;
        switch (action) {
            case 0:
                fragment.close(false);
                return;
            case 1:
                // Switching the camera on needs the permission; the preview comes back once it is
                // granted.
                if (controller.isPaused || !Permission.hasPermission(fragment.getContext(), Manifest.permission.CAMERA)) {
                    controller.isPaused = false;
                    fragment.cameraToggleButton.setContentDescription(fragment.getString(R.string.turn_off_camera));
                    fragment.cameraToggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_video_on_36dp));
                    if (Permission.hasPermission(fragment.getContext(), Manifest.permission.CAMERA)) {
                        AvSetupFragment.showCameraPreview(fragment);
                    } else {
                        fragment.requestPermission(fragment.cameraPermissionListener, fragment.getString(R.string.need_camera_permission), true, Manifest.permission.CAMERA);
                    }
                } else {
                    controller.isPaused = true;
                    fragment.removeCameraPreview();
                    fragment.cameraToggleButton.setContentDescription(fragment.getString(R.string.turn_on_camera));
                    fragment.cameraToggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_video_off_36dp));
                }
                return;
            case 2:
                if (controller.audioPaused || !Permission.hasPermission(fragment.getContext(), Manifest.permission.RECORD_AUDIO)) {
                    if (!Permission.hasPermission(fragment.getContext(), Manifest.permission.RECORD_AUDIO)) {
                        fragment.requestPermission(fragment.audioPermissionListener, fragment.getString(R.string.need_record_audio_permission), true, Manifest.permission.RECORD_AUDIO);
                        return;
                    }
                    controller.unmuteAudio();
                    fragment.micToggleButton.setContentDescription(fragment.getString(R.string.turn_off_microphone));
                    fragment.micToggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_mic_on_36dp));
                } else {
                    controller.muteAudio();
                    fragment.micToggleButton.setContentDescription(fragment.getString(R.string.turn_on_microphone));
                    fragment.micToggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_mic_off_36dp));
                }
                return;
            default:
                fragment.close(true);
                return;
        }
    }
}
