package androidx.appcompat.app;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.ReportActivity;
import tv.ip.my.activities.ReportDialogCancelListener;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.chat.fragments.ChatFragment;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.model.chatAttachments.ChatItem;
import tv.ip.my.util.NotificationType;

import tv.ip.my.activities.ChatRoomActivity;
import tv.ip.my.activities.GetExtraLifeActivity;
import tv.ip.my.activities.LoadingActivity;
import tv.ip.my.activities.MatchUiRunnable;
import tv.ip.my.activities.MyNotificationListActivity;
import tv.ip.my.chat.fragments.ActionClickListener2;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.chat.fragments.ChatFragment4;
import tv.ip.my.chat.fragments.ChatRoomFragment;
import tv.ip.my.chat.fragments.ChoiceFragment;
import tv.ip.my.chat.fragments.RoomListFragment;
import tv.ip.my.model.chatAttachments.AudioAttachmentItem;

/**
 * Click listener that picks its action by its kind and runs it on its target.
 */
public class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ButtonClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 4:
                ((ChatRoomActivity) this.target).onBackPressed();
                return;
            case 5:
                // The submit button sends the typed invitation code.
                ((GetExtraLifeActivity) this.target).submitInviteCode();
                return;
            case 6:
                ((LoadingActivity) this.target).finish();
                return;
            case 7:
                ((MatchUiRunnable) this.target).activity.finish();
                return;
            case 10:
                ((MyNotificationListActivity) this.target).onBackPressed();
                return;
            case 11: {
                // ReportActivity's send button: the question and the chosen answer (the typed one
                // for answer 4), followed by the context of the report, go to the server;
                // ResponseHandler 16 shows the result. Without an answer the question is shown
                // again.
                ReportActivity activity = (ReportActivity) this.target;
                boolean custom = activity.selectedAnswer == 4;
                String answer = null;
                if (custom) {
                    answer = activity.answerInput.getText().toString().trim();
                } else if (activity.selectedAnswer > 0) {
                    answer = (String) activity.answers.get(activity.selectedAnswer - 1);
                }
                if (answer == null || answer.isEmpty()) {
                    activity.currentDialog = new AlertDialog.Builder(activity).setMessage(activity.questionText).setPositiveButton(R.string.ok, new ReportDialogCancelListener(this, 0)).show();
                    return;
                }
                NotificationClient client = activity.controller.dataStore;
                JSONObject body = new JSONObject();
                try {
                    body.put("question", activity.questionText);
                    body.put("answer", answer + activity.extraInfo);
                    if (custom) {
                        body.put("custom_answer", true);
                    }
                    body.put("date", ChatController.instance.getCurrentTime());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
                activity.showMasRequestDialog(30000);
                client.sendRequest(null, String.format("/device/%s/report", client.deviceId), okhttp3.RequestBody.create(body.toString(), NotificationClient.jsonMediaType()), NotificationType.NOTIFICATION_SEND_REPORT, new ResponseHandler(16, this));
                return;
            }
            case 14:
            case 16:
            case 19:
                // Back buttons of the list fragments.
                ((androidx.fragment.app.Fragment) this.target).requireActivity().onBackPressed();
                return;
            case 15:
                ((ChatFragment4) this.target).sendTextMessage();
                return;
            case 17:
                ((ChannelListFragment) this.target).hideCategorySelector();
                return;
            case 18:
                ((ChoiceFragment) this.target).sendSelection(((ChoiceFragment) this.target).selectedChoices);
                return;
            case 20:
                // The proposal button of a chat during a call closes the attachments panel.
                ((ChatFragment) this.target).hideAttachmentsPanel();
                return;
            case 21:
                ((ChatRoomFragment) this.target).sendTextMessage();
                return;
            case 22: {
                // Closing the filter label drops the filter and applies the unfiltered list.
                RoomListFragment fragment = (RoomListFragment) this.target;
                fragment.filterOptions = null;
                new ActionClickListener2(fragment, 2).onClick(view);
                return;
            }
            case 24:
                ((AudioAttachmentItem) this.target).startDownload();
                return;
            case 25: {
                // The icon of a message that failed to send sends it again.
                ChatItem item = (ChatItem) this.target;
                ChatController.instance.sendMessage(item.message, false);
                item.chatListener.refresh();
                return;
            }
            default:
                return;
        }
    }
}
