/*
 * Handles API replies for the incoming call screen in two modes. Mode 0 reads a name from the
 * reply body and, when the body has an id, hands the name to a UI-thread runnable. Other modes
 * parse the body as a user, copy its display name and avatar into the caller contact, then refresh
 * on the UI thread.
 */
package tv.ip.my.activities;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.res.ApiCallback;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.User;
import tv.ip.my.model.UserBase;
import tv.ip.my.util.NotificationType;

public final class IncomingCallCallback extends ApiCallback {
   public final int methodIdentifier;
   public final MyIncomingCallActivity activity;

   public IncomingCallCallback(MyIncomingCallActivity activity, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.activity = activity;
   }

   @Override
   public final void onError(ApiException error, String message, NotificationType type) {
      // Only mode 1 reports errors, through the shared controller with the caller contact; mode 0
      // ignores them.
      switch (this.methodIdentifier) {
         case 1:
            ChatController.instance.onRequestError(error, this.activity.contact, type);
            return;
         default:
            return;
      }
   }

   @Override
   public final void onSuccess(JSONObject response, NotificationType type) throws JSONException {
      int methodIdentifier = this.methodIdentifier;
      MyIncomingCallActivity activity = this.activity;
      switch (methodIdentifier) {
         case 0: {
            // getJSONObject and getString throw JSONException when body or name is missing, which
            // this method passes on before anything is posted.
            JSONObject body = response.getJSONObject("body");
            String name = body.getString("name");
            if (body.has("id") && body.getString("id") != null) {
               activity.runOnUiThread(new ActionRunnable(this, 5, name));
            }
            return;
         }
         default:
            // The exact class check skips a body that is JSON null, an array or a string, so the
            // contact keeps its old name and avatar.
            if (response.get("body").getClass() == JSONObject.class) {
               UserBase user = User.parseAndStore(response.getJSONObject("body"), null);
               activity.contact.name = user.getDisplayName();
               activity.contact.avatarId = user.avatarId;
               activity.runOnUiThread(new UiTaskRunnable(5, this));
            }
            return;
      }
   }
}
