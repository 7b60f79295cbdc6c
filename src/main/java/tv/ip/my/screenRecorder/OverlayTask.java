/*
 * Runnable that the camera overlay posts to its handlers. The action number selects one step: a
 * periodic re-show, starting the camera preview, flagging a failed preview, or warning that there
 * is no front camera.
 */
package tv.ip.my.screenRecorder;

import android.hardware.Camera;
import android.os.Handler;
import android.widget.Toast;

import tv.ip.box.R;

public final class OverlayTask implements Runnable {
    public final int action;
    public final CameraOverlay overlay;
    
	public OverlayTask(CameraOverlay overlay, int action) {
        super();
        this.action = action;
        this.overlay = overlay;
    }
	
	@Override
	public void run() {
	    switch(action) {
		case 0:
            overlay.getClass();
            break;
        case 1:
            // The attached flag is read before detach, so only an overlay that was showing is
            // shown again.
            boolean enabled = overlay.attached;
            overlay.detach();
            if(enabled) {
                overlay.show();
                Handler handler = overlay.uiHandler;
                OverlayTask task = overlay.previewTask;
                // Every queued copy of previewTask is removed before it is reposted, so this path
                // leaves exactly one pending run, due 2000 ms later. As long as the overlay stays
                // attached, this repeats.
                handler.removeCallbacks(task);
                handler.postDelayed(task, 2000);
            }
            break;
        case 2:
            Camera camera = overlay.camera;
            long start1 = System.nanoTime();
            try {
                camera.startPreview();
                long dtMs1 = ((System.nanoTime() - start1) / 1000000);
            } catch(Exception ignore) {
                // A failed startPreview is not rethrown. Action 3 is posted through mainHandler,
                // so previewFailed is set on that handler's thread.
                overlay.mainHandler.post(new OverlayTask(overlay, 3));
            }
            break;
        case 3:
            overlay.previewFailed = true;
            break;
        // Any action value other than 0 to 3 shows the missing-front-camera toast and removes the
        // overlay.
        default:
            Toast.makeText(overlay.context, R.string.has_not_front_facing_camera, Toast.LENGTH_LONG).show();
            overlay.detach();
            break;
	    }
    }
}
