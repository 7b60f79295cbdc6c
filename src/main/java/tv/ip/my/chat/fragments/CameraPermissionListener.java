/*
 * Acts on a permission result for a ChatFragment3, with the action chosen at construction. Action
 * 0 does nothing. Action 1 starts camera capture: it creates a timestamped temp JPEG in the app's
 * external files directory and stores its path on the owner. It then wraps the file in a
 * FileProvider URI passed as the capture output and launches through the owner's cameraLauncher.
 * Any higher action resumes the owner's pending download. On denial only that download action
 * acts, by clearing the pending message.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tv.ip.my.model.ChatMessage;
import tv.ip.permission.PermissionListener;

public final class CameraPermissionListener implements PermissionListener {
    public final int action;
    public final ChatFragment3 owner;

    public CameraPermissionListener(ChatFragment3 owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onPermissionGranted() {
        switch (action) {
            case 0:
                return;
            case 1:
                // Nothing is launched once the fragment has no activity or it is finishing, since
                // every step below needs it.
                if (this.owner.getActivity() != null && !this.owner.getActivity().isFinishing()) {
                    Intent cameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // resolveActivity returns null when no installed app handles image capture;
                    // the grant then ends silently.
                    if (cameraIntent.resolveActivity(this.owner.getActivity().getPackageManager()) != null) {
                        File photoFile;
                        // The pattern gives year, month and day, an underscore, then hour, minute
                        // and second; createTempFile adds its own unique digits, so two shots in
                        // the same second still get distinct files.
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        try {
                            photoFile = File.createTempFile("take_photo_" + timeStamp, ".jpg", this.owner.getActivity().getExternalFilesDir(null));
                            // The path is stored before launching so the owner can find the photo
                            // when the camera result comes back.
                            this.owner.cameraPhotoPath = photoFile.getAbsolutePath();
                            Context context = this.owner.getContext();
                            // With no context the method returns before launching, and the path
                            // stored above stays set.
                            if (context == null) {
                                return;
                            }
                            Uri photoUri = FileProvider.getUriForFile(context, "tv.ip.box.fileprovider", photoFile);
                            // "output" is the capture intent's output extra, so the camera app
                            // writes the full image to the file URI instead of returning a
                            // thumbnail.
                            cameraIntent.putExtra("output", photoUri);
                            cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                this.owner.cameraLauncher.launch(cameraIntent);
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                return;
                            }
                        } catch (IOException ex2) {
                            ex2.printStackTrace();
                            return;
                        }
                    }
                }
                return;
            default:
                // pendingDownload holds the message whose download waited for this permission;
                // null means nothing to resume.
                ChatMessage message = this.owner.pendingDownload;
                if (message != null) {
                    this.owner.downloadFile(message);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onPermissionDenied(ArrayList deniedPermissions) {
        switch (action) {
            case 0:
            case 1:
                return;
            default:
                // Clearing the pending message keeps a later grant from starting a download the
                // user already declined.
                this.owner.pendingDownload = null;
                return;
        }
    }
}
