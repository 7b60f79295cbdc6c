/*
 * Handles the reply to an API request in one of two modes chosen by methodIdentifier. In mode 0
 * the owner is an activity whose progress dialog is dismissed, and a reply body becomes an Invite
 * that is stored in InviteNotifier.lastInvite and, when confirmed, opened as a channel. In the
 * other mode the owner is a ChatController and the payload a list of chat messages whose stored
 * status is updated before a message notification is shown.
 */
package tv.ip.my.activities;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import androidx.core.content.res.ApiCallback;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.invite.Invite;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.NotificationType;

public final class AccountLoginCallback extends ApiCallback {
   public final int methodIdentifier;
   public final Object owner;
   public final Object payload;
   /**
    * Picks the status written for message payloads (5 when true, 4 when false) and, for invites,
    * whether the channel is opened at all.
    */
   public final boolean confirmed;

   /**
    * Always builds the message mode: methodIdentifier 1 with confirmed true, so each message in
    * the list is written with status 5.
    */
   public AccountLoginCallback(ChatController owner, ArrayList payload) {
      this.methodIdentifier = 1;
      this.owner = owner;
      this.payload = payload;
      this.confirmed = true;
   }

   @Override
   public final void onError(ApiException error, String message, NotificationType type) {
      int methodIdentifier = this.methodIdentifier;
      Object owner = this.owner;
      switch (methodIdentifier) {
         case 0:
            ((BaseActivity) owner).dismissDialog();
            return;
         // Errors in message mode go to the controller with no contact attached.
         default:
            ((ChatController) owner).onRequestError(error, null, type);
            return;
      }
   }

   @Override
   public final void onSuccess(JSONObject response, NotificationType type) {
      int methodIdentifier = this.methodIdentifier;
      Object owner = this.owner;
      boolean confirmed = this.confirmed;
      Object payload = this.payload;
      switch (methodIdentifier) {
         case 0: {
            // optJSONObject yields null when the body is absent or not an object, which skips the
            // invite and leaves lastInvite unchanged.
            JSONObject body = response.optJSONObject("body");
            BaseActivity activity = (BaseActivity) owner;
            activity.dismissDialog();
            if (body != null) {
               Invite invite = new Invite(body);
               String.format("channel: %s, owner: %s, realm: %s", invite.channel, invite.host, invite.realm);
               InviteNotifier.lastInvite = invite;
               if (confirmed) {
                  Bundle extras = new Bundle();
                  extras.putBoolean("ENABLE_AVCONF", true);
                  extras.putBoolean("SHOW_INVITE_SHARE", true);
                  Bundle original = (Bundle) payload;
                  // The caller bundle is merged after the two flags, so any ENABLE_AVCONF or
                  // SHOW_INVITE_SHARE key it carries overrides them; a null payload keeps just the
                  // two flags.
                  if (original != null) {
                     extras.putAll(original);
                  }
                  activity.openChannel(invite.channel, extras);
               }
            }
            return;
         }
         default:
            for (ChatMessage message : (List<ChatMessage>) payload) {
               ChatDatabase database;
               long sequence;
               int status;
               if (confirmed) {
                  database = ChatDatabase.instance;
                  sequence = message.sequence;
                  status = 5;
               } else {
                  database = ChatDatabase.instance;
                  sequence = message.sequence;
                  status = 4;
               }
               // Each message is updated by its sequence number; an empty list updates nothing but
               // still shows the notification.
               database.updateMessageStatusIfLower(status, sequence);
            }
            ((ChatController) owner).showMessageNotification(true);
            return;
      }
   }
}
