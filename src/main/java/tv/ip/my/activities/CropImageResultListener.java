package tv.ip.my.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.InputStream;

import tv.ip.box.R;

/**
 * Result of the crop screen's image sources: 0 the legacy gallery pick, 1 the system photo picker
 * (both return the image's uri), 2 the camera (returns the photo as the "data" bitmap). The image
 * is shown in the zoomable viewer; a cancelled pick closes the screen.
 */
public final class CropImageResultListener implements ActivityResultCallback<ActivityResult> {
    public final CropImageActivity activity;
    public final int source;

    public CropImageResultListener(CropImageActivity activity, int source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        if (result.getResultCode() != Activity.RESULT_OK || data == null) {
            activity.finish();
            return;
        }
        Bitmap bitmap = null;
        switch (source) {
            case 2:
                if (data.getExtras() != null) {
                    bitmap = (Bitmap) data.getExtras().get("data");
                }
                break;
            default: {
                Uri uri = data.getData();
                if (uri != null) {
                    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        if (bitmap == null) {
            Toast.makeText(activity, R.string.invalid_image, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
        activity.imageViewer.setBitmap(bitmap);
    }
}
