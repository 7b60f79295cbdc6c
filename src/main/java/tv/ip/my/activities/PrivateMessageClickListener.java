/*
 * Handles clicks on the private message screen: modes 0 and 1 open the target user's profile, 2
 * closes the screen, 3 asks before a video call and any other mode asks before a voice call. Each
 * new prompt replaces the earlier one held in currentDialog.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.view.View;

import tv.ip.box.R;

public final class PrivateMessageClickListener implements View.OnClickListener {
   public final int methodIdentifier;
   public final MyPrivateMessageActivity activity;

   public PrivateMessageClickListener(MyPrivateMessageActivity activity, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int methodIdentifier = this.methodIdentifier;
      MyPrivateMessageActivity activity = this.activity;
      switch (methodIdentifier) {
         case 0:
            activity.openProfile(activity.targetUser);
            return;
         case 1:
            activity.openProfile(activity.targetUser);
            return;
         case 2:
            activity.finish();
            return;
         case 3:
            // The dialog is kept in currentDialog. The positive button uses listener mode 1,
            // which requests permissions, and the negative button uses mode 0, which dismisses.
            activity.currentDialog = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.start_video_call_message))
                  .setPositiveButton(activity.getString(R.string.to_call), new PermissionDialogListener(this, 1))
                  .setNegativeButton(activity.getString(R.string.cancel), new PermissionDialogListener(this, 0)).show();
            return;
         default:
            // The voice prompt wires its buttons to PermissionDialogClickListener, positive with
            // mode 1 and negative with mode 0, rather than to the PermissionDialogListener used by
            // the video prompt.
            activity.currentDialog = new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.start_voice_call_message))
                  .setPositiveButton(activity.getString(R.string.to_call), new PermissionDialogClickListener(this, 1))
                  .setNegativeButton(activity.getString(R.string.cancel), new PermissionDialogClickListener(this, 0)).show();
            return;
      }
   }
}
