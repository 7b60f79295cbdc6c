/*
 * Starts a screen recording. It announces STARTING, shuts down any previous recorder, then builds
 * a ScreenRecorder from the current projection and transmit profile, starts its encoder and
 * virtual display, and announces RECORDING. On failure it records an error code through the new
 * recorder's setError, which forwards to this controller's setState.
 */
package tv.ip.my.screenRecorder;

import android.content.Context;
import android.graphics.Point;
import android.media.projection.MediaProjection;

import tv.ip.my.controller.ChatController;
import tv.ip.myheart.MyHeartTransmissor;

public final class RecordingController extends TimedStateMachine {
    public ScreenRecorder recorder;
    public MediaProjection projection;
    public Context context;
    public int orientation;

    public final void startRecording(int orientation) {
        Point size;
        this.orientation = orientation;
        setState(RecordingState.STARTING, null);
        // stopRecording runs before silenced is set, so the old recorder's STOPPING and FINISHED
        // still reach setState; notifications it sends after that are dropped.
        if (this.recorder != null) {
            ScreenRecorder screenRecorder = this.recorder;
            screenRecorder.stopRecording();
            screenRecorder.silenced = true;
            screenRecorder.stopped = true;
        }
        // Without a projection the state stays at STARTING and no new recorder is made.
        if (this.projection == null) {
            return;
        }
        ScreenRecorder newRecorder = new ScreenRecorder(this.projection, this.context, this);
        this.recorder = newRecorder;

        ErrorHolder errorHolder = new ErrorHolder();
        // -1 means no error yet; setError records a code only while the slot holds -1.
        errorHolder.errorCode = -1;
        newRecorder.errorHolder = errorHolder;
        newRecorder.codecMime = "video/avc";

        MyHeartTransmissor.Profile currentProfile = ChatController.instance.serviceHub.settings.getTransmissor().getCurrentProfile();
        int videoHighQualityIndex = currentProfile.getVideoHighQualityIndex();
        size = currentProfile.getSize(videoHighQualityIndex);
        int x = size.x;
        int y = size.y;
        // Orientation 2 keeps the profile size; any other value swaps it, so 1280x720 becomes
        // width 720 and height 1280.
        if (orientation == 2) {
            newRecorder.width = x;
            newRecorder.height = y;
        } else {
            newRecorder.width = y;
            newRecorder.height = x;
        }
        newRecorder.errorHolder.getClass();

        newRecorder.errorHolder.getClass();

        // Kbps minus 40, times 1024: a 1000 kbps profile gives 960 * 1024 = 983040.
        newRecorder.bitrate = (currentProfile.getBitrateKbps() - 40) * 1024;
        newRecorder.frameRate = currentProfile.getScreenFps();
        if (newRecorder.frameRate < 1) {
            newRecorder.frameRate = 1;
        }

        if (newRecorder.frameRate > 30) {
            newRecorder.frameRate = 30;
        }
        // The frame rate is clamped to 1..30 first, so this never divides by zero; 15 fps gives
        // about 66.67 ms.
        newRecorder.frameIntervalMs = 1000.0d / newRecorder.frameRate;

        try {
            newRecorder.startEncoder();
        } catch (Exception e) {
            newRecorder.setError(RecordingState.VIDEO_CODEC_ERROR, 501);
            return;
        }
        // startEncoder must run first because createDisplay renders into the ImageReader it
        // creates.
        newRecorder.projection.registerCallback(newRecorder.projectionCallback, newRecorder.workerHandler);
        try {
            newRecorder.createDisplay();
        } catch (SecurityException e) {
            try {
                newRecorder.encoder.stopEncoding();
            } catch (Exception ignored) {
            }
            newRecorder.setError(RecordingState.UNKNOWN_RECORDING_ERROR, 513);
            return;
        } catch (Exception e) {
            newRecorder.setError(RecordingState.UNKNOWN_RECORDING_ERROR, 513);
            return;
        }
        newRecorder.notifyState(RecordingState.RECORDING);
    }
}
