/*
 * Handles the two buttons of the image-crop screen. Mode 0 closes the activity. Any other mode
 * crops the image, saves it as a JPEG in the images folder and starts its upload. When the crop or
 * the save gives nothing, it shows an error dialog whose close button is a
 * CropDialogClickListener2.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.util.Random;

import tv.ip.box.R;
import tv.ip.my.util.FileUtils;

public final class CropDialogClickListener implements View.OnClickListener
{
	public final int mode;
	public final CropImageActivity activity;

	public CropDialogClickListener(final CropImageActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		final int mode = this.mode;
		final CropImageActivity activity = this.activity;
		switch (mode) {
			case 0: {
				activity.finish();
				return;
			}
			default: {
				// A null crop means there is no usable image, so nothing is saved or uploaded and
				// the invalid-image dialog is shown instead.
				final Bitmap croppedBitmap = activity.imageViewer.getCroppedBitmap();
				if (croppedBitmap == null) {
					activity.dismissDialog();
					activity.currentDialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.invalid_image).setPositiveButton(R.string.close, new CropDialogClickListener2(activity, 2)).show();
				}
				else {
					// The file name joins a random number below 9999999 with the current time in
					// milliseconds, so 42 and 1000 give "42_1000", which makes clashes between
					// saves unlikely. A null return means the save failed and leads to the
					// failed-to-save dialog.
					final String saveBitmap = kotlinx.coroutines.channels.CommonUtils.saveBitmap(croppedBitmap, FileUtils.getImagesFolder(activity), String.format("%d_%d", new Random().nextInt(9999999), System.currentTimeMillis()), "image/jpeg");
					if (saveBitmap != null) {
						activity.controller.fileUploader.uploadFile(new File(saveBitmap), "image/jpeg", 0L, false, true, true, new com.google.firebase.crashlytics.internal.common.j(9, activity), null);
						activity.showMasRequestDialog(120000);
					}
					else {
						activity.dismissDialog();
						activity.currentDialog = new AlertDialog.Builder(activity).setTitle(R.string.app_name).setMessage(R.string.failed_to_save_image).setPositiveButton(R.string.close, new CropDialogClickListener2(activity, 1)).show();
					}
				}
				return;
			}
		}
	}
}
