/*
 * Handles the answer to a message fetch for a ChatController. Each item of the body array goes
 * through dispatchPushMessage, and the non-null results are handed to submitList as one batch. An
 * empty batch ends the pending sync and restarts polling if it had been suspended. Afterwards, if
 * there are listeners, TaskRunnable kind 1 is posted to the main looper; an error clears both sync
 * flags.
 */
package tv.ip.my.controller;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.util.NotificationType;

public final class MessagesCallback extends androidx.core.content.res.ApiCallback {
    public final ChatController controller;
    public final boolean flag;

    public MessagesCallback(ChatController controller, boolean fresh) {
        this.controller = controller;
        this.flag = fresh;
    }

    @Override
    public final void onSuccess(JSONObject response, NotificationType notification) throws JSONException {
        if (notification == NotificationType.NOTIFICATION_GET_MESSAGES) {
            JSONArray jsonArray = response.getJSONArray("body");
            ArrayList<JSONObject> messages = new ArrayList<>();
            // isDisconnected is reset before the loop, so the notification below is shown only if
            // it is set again while these messages are dispatched.
            controller.isDisconnected = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                // A failing item is skipped silently, so one bad message does not drop the rest of
                // the page.
                try {
                    JSONObject message = ChatController.dispatchPushMessage(controller, jsonArray.getJSONObject(i), flag);
                    if (message != null) {
                        messages.add(message);
                    }
                } catch (Exception e) {
                }
            }
            if (controller.isDisconnected) {
                controller.showMessageNotification(false);
            }
            if (!messages.isEmpty()) {
                ChatController.submitList(controller, messages);
            } else {
                controller.hasPendingSync = false;
                if (controller.isSuspended) {
                    controller.isSuspended = false;
                    controller.startMessagePolling(true);
                }
            }
        }
        // This runs for every notification type, not only for fetched messages.
        List iterator = controller.listeners;
        if (iterator != null && !iterator.isEmpty()) {
            new Handler(controller.application.getMainLooper()).post(new TaskRunnable(1, this));
        }
    }

    @Override
    public final void onError(ApiException exception, String filePath, NotificationType notificationType) {
        controller.hasPendingSync = false;
        controller.isSuspended = false;
    }
}
