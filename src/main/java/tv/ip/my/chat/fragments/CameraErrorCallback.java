/*
 * Stores the error code of the fragment's current camera in its pendingRestarts field and ignores
 * errors reported for any other camera.
 */
package tv.ip.my.chat.fragments;

import android.hardware.Camera;

public final class CameraErrorCallback implements Camera.ErrorCallback {
	public final VideoCameraFragment fragment;
	
	public CameraErrorCallback(VideoCameraFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onError(int code, Camera camera) {
		if(camera.equals(fragment.camera)) {
			fragment.pendingRestarts = code;
		}
	}
}
