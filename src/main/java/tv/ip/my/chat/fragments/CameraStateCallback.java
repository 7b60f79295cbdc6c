/*
 * Handles camera device lifecycle events for Camera2VideoFragment. When the device opens, it
 * stores the device on the fragment, builds a record-template request aimed at the preview texture
 * and the previewReader surface, and starts a capture session whose events go to
 * CameraSessionCallback on the fragment's background handler. Every event releases the fragment's
 * cameraLock. On disconnect or error the device is closed and cleared, and an error also finishes
 * the host activity.
 */
package tv.ip.my.chat.fragments;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import java.util.ArrayList;

public final class CameraStateCallback extends CameraDevice.StateCallback {

    public final Camera2VideoFragment fragment;

    public CameraStateCallback(Camera2VideoFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onOpened(CameraDevice cameraDevice) {
        fragment.cameraDevice = cameraDevice;

        if (null != cameraDevice) {
            // A session is built only when the preview texture exists and a preview size is set.
            // Otherwise the device is stored with no session, and the lock is still released.
            if (fragment.previewView.isAvailable() && null != fragment.previewSize) {
                try {
                    Surface surface;
                    CameraSessionCallback previewSession;
                    Surface irSurface;

                    // Any earlier session is closed before a new one claims the device's surfaces.
                    if (null != fragment.captureSession) {
                        fragment.captureSession.close();
                        fragment.captureSession = null;
                    }

                    SurfaceTexture texture = fragment.previewView.getSurfaceTexture();

                    texture.setDefaultBufferSize(fragment.previewSize.getWidth(), fragment.previewSize.getHeight());
                    fragment.previewBuilder = fragment.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);

                    ArrayList<Surface> surfaces = new ArrayList<>();

                    surface = new Surface(texture);
                    surfaces.add(surface);
                    fragment.previewBuilder.addTarget(surface);

                    // Each surface is both a request target and listed in the session, because a
                    // request may only target surfaces configured in its session.
                    irSurface = fragment.previewReader.getSurface();
                    surfaces.add(irSurface);
                    fragment.previewBuilder.addTarget(irSurface);

                    previewSession = new CameraSessionCallback(fragment);
                    fragment.cameraDevice.createCaptureSession(surfaces, previewSession, fragment.backgroundHandler);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        // This release is reached whether the device is null, no session is built, or building it
        // throws CameraAccessException.
        fragment.cameraLock.release();
    }

    @Override
    public final void onDisconnected(CameraDevice cameraDevice) {
        fragment.cameraLock.release();
        cameraDevice.close();
        fragment.cameraDevice = null;
    }

    @Override
    public final void onError(CameraDevice cameraDevice, int error) {
        fragment.cameraLock.release();
        cameraDevice.close();
        fragment.cameraDevice = null;

        Activity activity = fragment.getActivity();
        if (null != activity) {
            activity.finish();
        }
    }

}
