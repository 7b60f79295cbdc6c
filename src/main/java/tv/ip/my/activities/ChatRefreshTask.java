/*
 * Refreshes the host activity's video and chat layouts, asks the info fragment to update, forces
 * profile 512 in layout modes 3 and 4, and collapses an expanded chat.
 */
package tv.ip.my.activities;

import android.view.View;

import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.ChannelOptionsFragment;

public final class ChatRefreshTask implements Runnable {
   public final HostActivity owner;

   @Override
   public final void run() {
      HostActivity owner = this.owner;
      owner.refreshVideoLayout();
      owner.refreshChatLayout();
      ListenerMarker listener = owner.infoListener;
      // The info listener is cast to ChannelOptionsFragment, so any other listener type set there
      // fails at this cast.
      if (listener != null) {
         ((ChannelOptionsFragment) listener).scheduleUpdate();
      }

      if (owner.getLayoutMode() == 3 || owner.getLayoutMode() == 4) {
         owner.controller.channelModes.setTotal("512");
         ChatController controller = owner.controller;
         controller.setProfile(controller.selectProfile(512));
      }

      if (owner.chatExpanded) {
         View button = owner.retractChatButton;
         if (button != null) {
            // Collapsing goes through the button's click so its own handler runs; without a button
            // the chat stays expanded.
            button.performClick();
         }
      }
   }

   public ChatRefreshTask(HostActivity owner) {
      this.owner = owner;
   }
}
