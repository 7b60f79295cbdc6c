/*
 * Opens the media type dialog of the chat settings screen for one of four connection types, chosen
 * by methodIdentifier.
 */
package tv.ip.my.activities;

import android.view.View;

import tv.ip.my.controller.ConnectionType;

public final class ChatNetworkClickListener implements View.OnClickListener {
   public final int methodIdentifier;
   public final ChatSettingsActivity activity;

   public ChatNetworkClickListener(ChatSettingsActivity activity, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int methodIdentifier = this.methodIdentifier;
      ChatSettingsActivity activity = this.activity;
      // 0 is chat over Wi-Fi, 1 channel over Wi-Fi, 2 chat over mobile, and 3 or any other value
      // channel over mobile, so an unknown mode such as 7 opens the channel mobile dialog.
      switch (methodIdentifier) {
         case 0:
            ChatSettingsActivity.showMediaTypeDialog(activity, ConnectionType.CHAT_WIFI);
            return;
         case 1:
            ChatSettingsActivity.showMediaTypeDialog(activity, ConnectionType.CHANNEL_WIFI);
            return;
         case 2:
            ChatSettingsActivity.showMediaTypeDialog(activity, ConnectionType.CHAT_MOBILE);
            return;
         default:
            ChatSettingsActivity.showMediaTypeDialog(activity, ConnectionType.CHANNEL_MOBILE);
            return;
      }
   }
}
