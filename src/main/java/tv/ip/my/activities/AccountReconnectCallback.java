/*
 * Handles the reply to a token or reconnect request in the two modes described on the class. Mode
 * 0 fills a "{{key}}" placeholder in the text with the value after a successful reply and shows it
 * in the room, and asks for an external token again on any failure. Mode 1 posts a notice to the
 * message's target saying whether reconnecting under the account named by text worked, and on
 * success schedules a task on the main thread.
 */
package tv.ip.my.activities;

import android.os.Handler;

import java.util.Objects;

import org.json.JSONObject;

import androidx.core.content.res.ApiCallback;
import app.analytics.data.BuilderAppender;
import tv.ip.box.R;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.TaskRunnable;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.NotificationType;

/**
 * Mode 0 has a RoomFeaturesActivity owner, a UserFilterState extra and the fixed key "seducsp_token".
 * Mode 1 has a ChatController owner and a ChatMessage extra, whose target receives the notices.
 */
public final class AccountReconnectCallback extends ApiCallback {
   public final int methodIdentifier;
   public final Object owner;
   public final String text;
   public final String value;
   public final String key;
   public final Object extra;

   /**
    * Builds mode 0; because the key is fixed, only the "{{seducsp_token}}" placeholder is ever
    * replaced in the text.
    */
   public AccountReconnectCallback(RoomFeaturesActivity owner, String text, String value, UserFilterState extra) {
      this.methodIdentifier = 0;
      this.owner = owner;
      this.text = text;
      this.value = value;
      this.key = "seducsp_token";
      this.extra = extra;
   }

   @Override
   public final void onError(ApiException error, String message, NotificationType type) {
      int methodIdentifier = this.methodIdentifier;
      Object owner = this.owner;
      Object extra = this.extra;
      switch (methodIdentifier) {
         case 0: {
            RoomFeaturesActivity activity = (RoomFeaturesActivity) owner;
            UserFilterState item = (UserFilterState) extra;
            // A failed request is not reported; the activity is asked for the token again with the
            // same text and key.
            activity.requestExternalToken(item, this.text, this.key);
            return;
         }
         default: {
            int code;
            ChatController controller;
            String notice;
            ChatMessage event;
            // A null error or code 0 counts as no server answer and gets the connection-error
            // text; 401 gets its own text; any other code, such as 500, gets the generic login
            // failure text.
            if (error != null && (code = error.code) != 0) {
               if (code == 401) {
                  controller = (ChatController) owner;
                  notice = "RECONNECT FAILED! " + controller.application.getResources().getString(R.string.login_http_error_401);
                  event = (ChatMessage) extra;
               } else {
                  controller = (ChatController) owner;
                  notice = "RECONNECT FAILED! Incorrect "
                        + controller.application.getResources().getString(R.string.dialog_login_failed);
                  event = (ChatMessage) extra;
               }
            } else {
               controller = (ChatController) owner;
               notice = "RECONNECT FAILED! "
                     + controller.application.getResources().getString(R.string.dialog_login_failed_connection_error);
               event = (ChatMessage) extra;
            }
            controller.sendNotice(notice, event.target, true);
            return;
         }
      }
   }

   @Override
   public final void onSuccess(JSONObject response, NotificationType type) {
      int methodIdentifier = this.methodIdentifier;
      Object extra = this.extra;
      String text = this.text;
      Object owner = this.owner;
      switch (methodIdentifier) {
         case 0: {
            JSONObject body = response.optJSONObject("body");
            Objects.toString(body);
            String key = this.key;
            // A reply counts as success only when the body exists and its success flag is true; a
            // missing flag defaults to false and leads to another token request.
            if (body != null && body.optBoolean("success", false)) {
               // fill the "{{key}}" placeholder with the received value
               String replaced = text.replace(BuilderAppender.joinThree("{{", key, "}}"), this.value);
               RoomFeaturesActivity activity = (RoomFeaturesActivity) owner;
               // For text "Code: {{seducsp_token}}" and value "abc" the shown message is "Code:
               // abc", under the room's topic; text lacking the placeholder is shown unchanged.
               activity.showMessage(replaced, activity.roomInfo.topic);
               activity.markFeatureFailed((UserFilterState) extra, false);
            } else {
               RoomFeaturesActivity activity = (RoomFeaturesActivity) owner;
               UserFilterState item = (UserFilterState) extra;
               activity.requestExternalToken(item, text, key);
            }
            return;
         }
         default: {
            ChatController controller = (ChatController) owner;
            // The notice names the new account from text, so text "alice" gives "RECONNECT
            // SUCCESS! Changing account to alice".
            controller.sendNotice(BuilderAppender.joinTwo("RECONNECT SUCCESS! Changing account to ", text), ((ChatMessage) extra).target, true);
            // The follow-up task is posted to the application's main looper, so it runs on the UI
            // thread whatever thread delivered the reply.
            new Handler(controller.application.getMainLooper()).post(new TaskRunnable(4, this));
            return;
         }
      }
   }

   /**
    * Builds mode 1, whose paths use owner, text and extra.
    */
   public AccountReconnectCallback(ChatController owner, String text, ChatMessage extra, String value, String key) {
      this.methodIdentifier = 1;
      this.owner = owner;
      this.text = text;
      this.extra = extra;
      this.value = value;
      this.key = key;
   }
}
