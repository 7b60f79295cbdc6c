package tv.ip.my.activities;

import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.screenRecorder.RecorderService;
import tv.ip.permission.PermissionListener;

/**
 * Result of a cloud-recorder command sent from a channel or room screen (modes 0 start, 1 play,
 * 2 stop command, 3 resume, 4 stop), and the permission callback of mode 5, which carries on with
 * the screen recording once the media-projection permission is granted. The file-transfer
 * handler also keeps one as its host view, to reach owner.
 */
public final class StreamActionListener implements Callback, PermissionListener {
    public final HostActivity owner;
    public final int mode;

    public StreamActionListener(HostActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onSuccess(Object result) {
        // Every command ends with the recorder buttons redrawn for the new state.
        owner.runOnUiThread(owner::refreshCloudStreamUi);
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        owner.runOnUiThread(() -> {
            owner.refreshCloudStreamUi();
            // Starting the recorder after joining fails quietly; a command the user gave is
            // answered with a message.
            if (mode != 0 && !owner.isActivityGone()) {
                Toast.makeText(owner, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public final void onPermissionGranted() {
        // Same three recorder-service commands as RecorderResultCallback sends below API 34.
        Intent projection = new Intent(owner, RecorderService.class);
        projection.setAction("iptv.intent.action.SET_PROJECTION");
        projection.putExtra("projection_data", owner.pendingIntent);
        owner.startService(projection);
        Intent launcher = new Intent(owner, RecorderService.class);
        launcher.setAction("iptv.intent.action.LAUNCHER");
        owner.startService(launcher);
        Intent start = new Intent(owner, RecorderService.class);
        start.setAction("iptv.intent.action.START_RECORDING");
        start.putExtra("camera_overlay", owner.cameraOverlayEnabled);
        owner.startService(start);
        owner.onProjectionStarted();
    }

    @Override
    public final void onPermissionDenied(ArrayList list) {
        owner.stopTxSession();
    }
}
