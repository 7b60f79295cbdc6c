/*
 * Carries a permission grant back to a chat screen, with the action code deciding what to launch
 * once access is granted. Code 2 starts video capture, limited to 60 seconds in private chats and
 * 300 otherwise, and any other code opens the audio picker. Denial does nothing. As a state
 * listener, onHide hides the graph image and drops the fragment's pending dialog reference.
 */
package tv.ip.my.chat.fragments;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import java.util.ArrayList;

import tv.ip.my.util.StateListener;
import tv.ip.permission.PermissionListener;

public final class PermissionCallback implements StateListener, PermissionListener {

    public final ChatFragment3 owner;
    public final int action;

    public PermissionCallback(ChatFragment3 f, int action) {
        this.action = action;
        this.owner = f;
    }

    @Override
    public final void onPermissionDenied(ArrayList permissions) {
    }

    @Override
    public final void onPermissionGranted() {
        switch (action) {
            case 2:
                ChatFragment3 f = owner;
                // Stops early when the fragment has no activity or its activity is finishing, so
                // getPackageManager below is never called on a null activity.
                if (f.getActivity() == null || f.getActivity().isFinishing()) {
                    break;
                }
                // Video Recording
                Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                videoCaptureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, f.isPrivate ? 60 : 300); // 60 seconds or 5 minutes
                // resolveActivity returns null when no app handles video capture, and in that case
                // nothing is launched.
                if (videoCaptureIntent.resolveActivity(f.getActivity().getPackageManager()) != null) {
                    try {
                        f.videoCaptureLauncher.launch(videoCaptureIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                owner.openAudioPicker();
                break;
        }
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
        owner.openGraphImage.setVisibility(View.GONE);
        owner.pendingDialog = null;
    }
}
