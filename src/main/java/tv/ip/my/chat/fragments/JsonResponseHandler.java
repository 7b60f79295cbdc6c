/*
 * Handles the result of two kinds of API request, chosen by kind. Kind 0 loads a user's profile
 * for a call request. It stores the display name and avatar on the target User and the
 * CallRequest, then runs an ActionRunnable on the owning ConversationListFragment's UI thread.
 * Every other kind handles file metadata for a web chat message. It either sends the media again
 * through uploadMedia or sets the file URL and id on the message and sends the command. owner,
 * target and payload are untyped and cast per kind, so callers must pass matching types.
 */
package tv.ip.my.chat.fragments;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.User;
import tv.ip.my.model.UserBase;
import tv.ip.my.util.NotificationType;
import tv.ip.my.webchat.WebChatCommand;
import tv.ip.my.webchat.WebChatManager;

public final class JsonResponseHandler extends androidx.core.content.res.ApiCallback {

   /**
    * For kind 0, onSuccess casts owner to ConversationListFragment, target to User and payload to
    * CallRequest. Other kinds cast them to WebChatManager, ChatMessage and WebChatCommand.
    */
   public final int kind;
   public final Object owner;
   public final Object target;
   public final Object payload;

   public JsonResponseHandler(int kind, Object owner, Object target, Object payload) {
      this.kind = kind;
      this.owner = owner;
      this.target = target;
      this.payload = payload;
   }

   @Override
   public final void onError(ApiException failure, String method, NotificationType type) {
      switch (this.kind) {
         case 0:
            // For kind 0 the failure is reported against the request's source. Other kinds fall
            // back to uploadMedia (the file is sent again).
            ChatController.instance.onRequestError(failure, ((CallRequest)this.payload).source, type);
            break;
         default:
            WebChatManager.uploadMedia((WebChatManager)this.owner, (ChatMessage)this.target, (WebChatCommand)this.payload);
      }
   }

   @Override
   public final void onSuccess(JSONObject response, NotificationType type) throws JSONException {
      switch (this.kind) {
         case 0:
            // A body that is not a JSON object (a string or array, say) leaves everything
            // unchanged.
            if (response.get("body").getClass() == JSONObject.class) {
               UserBase user = User.parseAndStore(response.getJSONObject("body"), null);
               ((User) this.target).name = user.getDisplayName();
               ((User) this.target).avatarId = user.avatarId;
               ((CallRequest)this.payload).sessionKey = user.getDisplayName();

               // If the fragment has no activity, the resulting exception is caught and printed,
               // and the UI update is skipped.
               try {
                  ((ConversationListFragment)this.owner).getActivity()
                     .runOnUiThread(new ActionRunnable(1, this));
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }
            break;
         default:
            // Only file-meta responses with an object body act. Any other notification type does
            // nothing.
            if (type == NotificationType.NOTIFICATION_GET_FILE_META
               && response.get("body").getClass() == JSONObject.class) {
               JSONObject body = response.getJSONObject("body");
               // A missing id or file_full_url becomes the empty string.
               String fileId = body.optString("id", "");
               String fileUrl = body.optString("file_full_url", "");
               if (body.has("cdn_full_url") && body.getString("cdn_full_url").startsWith("http")) {
                  fileUrl = body.getString("cdn_full_url");
               }

               // An expired file takes the same uploadMedia path as the failure callback.
               if (body.optBoolean("expired", false)) {
                  WebChatManager.uploadMedia((WebChatManager)this.owner, (ChatMessage)this.target, (WebChatCommand)this.payload);
               } else {
                  ((ChatMessage)this.target).setMediaOnlineUrl(fileUrl, true);
                  ((ChatMessage)this.target).setFileId(fileId, true);
                  ((WebChatCommand)this.payload).addItem((ChatMessage)this.target);
                  ((WebChatManager)this.owner).send((WebChatCommand)this.payload);
               }
            }
      }
   }
}
