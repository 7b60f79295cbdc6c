package tv.ip.my.activities;

import android.widget.Toast;

import tv.ip.box.R;
import tv.ip.my.cloudStream.Callback;

/**
 * Result of a pause or resume sent to the cloud recorder from a channel or room screen (0 resume
 * playback, 1 pause playback, 2 pause recording). The recorder buttons are redrawn for the new
 * state either way; a failure is also told to the user.
 */
public final class CloudRecorderCallback implements Callback {
    public final HostActivity owner;
    public final int mode;

    public CloudRecorderCallback(HostActivity owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onSuccess(Object result) {
        owner.runOnUiThread(owner::refreshCloudStreamUi);
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        owner.runOnUiThread(() -> {
            owner.refreshCloudStreamUi();
            if (!owner.isActivityGone()) {
                Toast.makeText(owner, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
