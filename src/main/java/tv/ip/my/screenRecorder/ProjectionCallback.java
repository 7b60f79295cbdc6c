/*
 * Dispatches a MediaProjection stop by kind. Kind 1 treats the target as a RecordingController,
 * clears its projection so startRecording will not reuse it, and stops its current recorder; any
 * other kind falls back to the base onStop.
 */
package tv.ip.my.screenRecorder;

import android.media.projection.MediaProjection;

public final class ProjectionCallback extends MediaProjection.Callback {
    public final int kind;
    public final Object target;

    public ProjectionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.media.projection.MediaProjection.Callback
    public final void onStop() {
        switch (this.kind) {
            case 1:
                // Projection ended: drop it and stop the running recorder
                RecordingController recordingController = (RecordingController) this.target;
                recordingController.projection = null;
                ScreenRecorder screenRecorder = recordingController.recorder;
                if (screenRecorder != null) {
                    screenRecorder.stopRecording();
                }
                return;
            default:
                // ScreenRecorder builds its own instance with kind 0, so that instance takes this
                // path.
                super.onStop();
                return;
        }
    }
}
