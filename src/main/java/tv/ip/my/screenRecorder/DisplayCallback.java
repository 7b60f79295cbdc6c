/*
 * Relays virtual-display events to a ScreenRecorder; only a stop that arrives before the recorder
 * has marked itself stopped is treated as a failure.
 */
package tv.ip.my.screenRecorder;

import android.hardware.display.VirtualDisplay;

public final class DisplayCallback extends VirtualDisplay.Callback {
    public final ScreenRecorder recorder;

    public DisplayCallback(ScreenRecorder screenRecorder) {
        recorder = screenRecorder;
    }

    @Override
    public final void onPaused() {
        super.onPaused();
    }

    @Override // android.hardware.display.VirtualDisplay.Callback
    public final void onStopped() {
        super.onStopped();
        ScreenRecorder screenRecorder = recorder;
        // stopRecording sets stopped before releasing the display, so a normal shutdown reports no
        // error here.
        if (!screenRecorder.stopped) {
            screenRecorder.setError(RecordingState.UNKNOWN_RECORDING_ERROR, 514);
            screenRecorder.getClass();
        }
    }
}
