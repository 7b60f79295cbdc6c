package tv.ip.my.chat.fragments;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * Starts the repeating preview request once the capture session is configured.
 */
public final class CameraSessionCallback extends CameraCaptureSession.StateCallback {

    /**
     * The <code>{@link Camera2VideoFragment}</code> that owns this listener.
     */
    public final Camera2VideoFragment owner;

    /**
     * Instantiates a new listener.
     * @param owner the <code>{@link Camera2VideoFragment}</code> that owns this listener.
     */
    public CameraSessionCallback (final Camera2VideoFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfigured (final CameraCaptureSession session) {
        // The session is stored before the camera check, so it is kept even when the device has
        // already been closed.
        owner.captureSession = session;
        // With no camera device, no request is started.
        if (owner.cameraDevice == null) {
            return;
        }

        try {
            // Use automatic control for the camera preview.
            owner.previewBuilder.set(
                    CaptureRequest.CONTROL_MODE,
                    CameraMetadata.CONTROL_MODE_AUTO
            );

            // Finally, we start displaying the camera preview.
            owner.captureSession.setRepeatingRequest(
                    owner.previewBuilder.build(),
                    null, owner.backgroundHandler
            );
        } catch (final CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onConfigureFailed (final CameraCaptureSession session) {
        final FragmentActivity activity = owner.getActivity();
        if (activity != null) {
            Toast.makeText(activity, "Failed", Toast.LENGTH_SHORT).show();
        }
    }

}
