/*
 * Handles the buttons of the video call prompt built by PrivateMessageClickListener: mode 0
 * dismisses the dialog and any other mode asks for audio recording and camera permissions.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class PermissionDialogListener implements DialogInterface.OnClickListener {
   public final int methodIdentifier;
   public final PrivateMessageClickListener owner;

   public PermissionDialogListener(PrivateMessageClickListener owner, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.owner = owner;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (this.methodIdentifier) {
         case 0:
            dialog.dismiss();
            return;
         default: {
            MyPrivateMessageActivity activity = this.owner.activity;
            // The request passes the activity's showTask along with the two permission names.
            activity.requestPermissionsDefault(activity.showTask, "android.permission.RECORD_AUDIO", "android.permission.CAMERA");
            return;
         }
      }
   }
}
