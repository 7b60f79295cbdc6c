package tv.ip.my.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ApiException;
import tv.ip.my.util.NotificationType;

/**
 * Answer to setting the cropped image as the user's or a group's avatar. On success the crop
 * screen returns the file id as EXTRA_FILE_ID with RESULT_OK and closes; on failure the progress
 * is closed and the upload-failed message shown.
 */
public final class CropResponseHandler extends androidx.core.content.res.ApiCallback {
    public final CropImageActivity activity;
    public final String fileId;

    public CropResponseHandler(CropImageActivity activity, String fileId) {
        this.activity = activity;
        this.fileId = fileId;
    }

    @Override
    public final void onSuccess(JSONObject response, NotificationType type) {
        activity.runOnUiThread(() -> {
            activity.dismissDialog();
            Intent data = new Intent();
            data.putExtra("EXTRA_FILE_ID", fileId);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        });
    }

    @Override
    public final void onError(ApiException error, String message, NotificationType type) {
        activity.runOnUiThread(() -> {
            activity.dismissDialog();
            if (!activity.isActivityGone()) {
                Toast.makeText(activity, R.string.upload_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
