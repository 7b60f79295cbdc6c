package tv.ip.my.activities;

import android.content.DialogInterface;

/**
 * Close button of the crop screen's error dialogs (1 the image could not be saved, 2 the crop is
 * not a valid image): closes the dialog and lets the user crop again.
 */
public final class CropDialogClickListener2 implements DialogInterface.OnClickListener {
    public final CropImageActivity activity;
    public final int kind;

    public CropDialogClickListener2(CropImageActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.currentDialog = null;
    }
}
