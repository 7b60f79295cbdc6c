/*
 * Receives the outcome of group-profile API calls for MyGroupProfileActivity, with the mode chosen
 * at construction deciding what each outcome does. On error, modes 0 and 1 only report to the
 * controller, modes 3 to 6 go through the activity's group-error handler and close the dialog, and
 * mode 2 and unlisted modes report and close the dialog. On success, several modes reload the
 * group or store the returned group info. Mode 4 and unlisted modes also post a system chat
 * message to the group, and unlisted modes then open the group's private-message screen.
 */
package tv.ip.my.activities;

import android.content.Intent;

import java.util.Locale;

import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.NotificationType;

public final class MyGroupProfileCallback extends androidx.core.content.res.ApiCallback {
    public final int mode;
    public final MyGroupProfileActivity activity;

    public MyGroupProfileCallback(MyGroupProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Modes 3 to 6 pass only the info string to handleGroupError, not the exception; every error
     * path except modes 0 and 1 also closes the activity's dialog.
     */
    @Override
    public final void onError(ApiException apiException, String info, NotificationType type) {
        switch (this.mode) {
            case 0: 
                this.activity.controller.onRequestError(apiException, null, type);
                return;
            case 2: 
                this.activity.controller.onRequestError(apiException, null, type);
                this.activity.dismissDialog();
                return;
            case 1: 
                this.activity.controller.onRequestError(apiException, null, type);
                return;
            case 3: 
                MyGroupProfileActivity.handleGroupError(this.activity, info);
                this.activity.dismissDialog();
                return;
            case 4: 
                MyGroupProfileActivity.handleGroupError(this.activity, info);
                this.activity.dismissDialog();
                return;
            case 5: 
                MyGroupProfileActivity.handleGroupError(this.activity, info);
                this.activity.dismissDialog();
                return;
            case 6: 
                MyGroupProfileActivity.handleGroupError(this.activity, info);
                this.activity.dismissDialog();
                return;
        }
        // Reached for any mode outside 0 to 6: the failure is reported through the controller and
        // the dialog is closed.
        this.activity.controller.onRequestError(apiException, null, type);
        this.activity.dismissDialog();
    }

    /**
     * The branch taken depends on the mode and, for modes 4 and 5, also on the notification type
     * of the response.
     */
    @Override
    public final void onSuccess(JSONObject object, NotificationType type) {
        switch (this.mode) {
            case 0: {
                object.toString();
                this.activity.loadGroup();
                return;
            }
            // Mode 1 leaves the screen as it is on success and does not close the dialog.
            case 1: {
                object.toString();
                return;
            }
            case 2: {
                object.toString();
                this.activity.loadGroup();
                return;
            }
            case 3: {
                object.toString();
                this.activity.loadGroup();
                this.activity.dismissDialog();
                return;
            }
            case 4: {
                object.toString();
                // Mode 4: a member-property change removes the own nick from the member list, and
                // a group removal announces it in the chat and closes the screen; with either
                // type, or any other, the dialog is then dismissed.
                if (type == NotificationType.NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY) {
                    MyGroupProfileActivity activity = this.activity;
                    activity.removeMember(activity.controller.getOwnNick());
                } else if (type == NotificationType.NOTIFICATION_REMOVE_GROUP) {
                    // Joins the localized you, removed and the_group strings with single spaces,
                    // formatted in the default locale.
                    String string = String.format(Locale.getDefault(), "%s %s %s", this.activity.getString(R.string.you), this.activity.getString(R.string.removed), this.activity.getString(R.string.the_group));
                    com.google.firebase.messaging.AppCallback messageBuilder = new com.google.firebase.messaging.AppCallback(26);
                    messageBuilder.setText(string);
                    messageBuilder.setMediaType(9);
                    messageBuilder.setGroup(true);
                    messageBuilder.setTarget(this.activity.groupInfo.chatId);
                    messageBuilder.setSender(this.activity.controller.getOwnNick());
                    messageBuilder.setTimestamp(ChatController.instance.getUptime());
                    // The message is read back from the builder's b field. assignSequence() runs before
                    // toMessageData(), so dispatchEvent and requestFile both receive the prepared
                    // payload.
                    ChatMessage chatMessage = (ChatMessage)messageBuilder.b;
                    chatMessage.assignSequence();
                    this.activity.controller.dispatchEvent(chatMessage.toMessageData());
                    // requestFile gets its own toMessageData() result for the same chat id, and
                    // finish() comes only after both the event and the file request were issued.
                    this.activity.controller.requestFile(this.activity.groupInfo.chatId, chatMessage.toMessageData());
                    this.activity.finish();
                }
                this.activity.dismissDialog();
                return;
            }
            case 5: {
                object.toString();
                // Mode 5 reloads only on a member-property change; other notification types change
                // nothing and leave the dialog open.
                if (type == NotificationType.NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY) {
                    this.activity.loadGroup();
                }
                return;
            }
            case 6: {
                object.toString();
                MyGroupProfileActivity.saveGroupInfo(this.activity, object);
                // saveGroupInfo runs before the UI task is posted; runOnUiThread runs that task at
                // once when already on the main thread and queues it otherwise.
                this.activity.runOnUiThread(new UiTaskRunnable(3, this));
                this.activity.dismissDialog();
                return;
            }
        }
        // Any mode outside 0 to 6 ends here; saveGroupInfo is called before groupInfo.chatId is
        // read for the message and the intent.
        object.toString();
        this.activity.dismissDialog();
        MyGroupProfileActivity.saveGroupInfo(this.activity, object);
        String string = String.format(Locale.getDefault(), "%s %s %s", this.activity.getString(R.string.you), this.activity.getString(R.string.create), this.activity.getString(R.string.the_group));
        com.google.firebase.messaging.AppCallback messageBuilder = new com.google.firebase.messaging.AppCallback(26);
        messageBuilder.setText(string);
        messageBuilder.setMediaType(9);
        messageBuilder.setGroup(true);
        messageBuilder.setTarget(this.activity.groupInfo.chatId);
        messageBuilder.setSender(this.activity.controller.getOwnNick());
        messageBuilder.setTimestamp(ChatController.instance.getUptime());
        ChatMessage chatMessage = (ChatMessage)messageBuilder.b;
        chatMessage.assignSequence();
        // Unlike mode 4, this path only dispatches the event and does not call requestFile.
        this.activity.controller.dispatchEvent(chatMessage.toMessageData());
        // Opens the group chat with the chat id as target and EXTRA_IS_GROUP set, then finishes
        // this screen so it is removed from the back stack.
        Intent intent = new Intent(this.activity, MyPrivateMessageActivity.class);
        intent.putExtra("EXTRA_TARGET_USER", this.activity.groupInfo.chatId);
        intent.putExtra("EXTRA_IS_GROUP", true);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
