package androidx.core.provider;

import android.app.AlertDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.ReportActivity;
import tv.ip.my.activities.ReportDialogListener;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.chat.fragments.ChannelEventSetupFragment;
import tv.ip.my.chat.fragments.ProfileFragment;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.HttpTransferCallback;
import tv.ip.my.controller.TaskRunnable;
import tv.ip.my.controller.TransferCallback;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.screenRecorder.RecorderService;
import tv.ip.my.screenRecorder.RecordingState;
import tv.ip.my.screenRecorder.TimedStateMachine;
import tv.ip.my.util.NotificationType;
import tv.ip.my.webchat.WebChatCommand;
import tv.ip.my.webchat.WebChatManager;

/**
 * Runnable posted to the main thread by a response handler: the kind picks the action, target is
 * the handler (or other target) and first, second are the values it passes on (action and reply or error;
 * for the upload kinds 10, 11 and 16 the response and its body; for 15 the recorder state and
 * its error).
 */
public final class ResultRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object first;
    public final Object second;

    public ResultRunnable(int kind, Object target, Object first, Object second) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 9: {
                // The report request failed: the progress dialog gives way to the error, whose
                // button closes the screen.
                ReportActivity activity = (ReportActivity) ((androidx.appcompat.app.ButtonClickListener) ((ResponseHandler) this.target).target).target;
                activity.dismissDialog();
                activity.currentDialog = new AlertDialog.Builder(activity).setMessage(R.string.failed_to_send_please_try_again).setPositiveButton(R.string.close, new ReportDialogListener(this, 0)).show();
                return;
            }
            case 10: {
                // The upload reply of a chat attachment: the file id and its url go into the
                // message, which is then sent; a failed upload marks the message failed.
                TransferCallback callback = (TransferCallback) this.target;
                if (uploaded((okhttp3.Response) this.first, callback.transfer, (String) this.second)) {
                    callback.owner.sendMessage(callback.transfer, false);
                } else {
                    new TaskRunnable(6, callback).run();
                }
                return;
            }
            case 11: {
                // The upload reply of a message of ConnectionProgress.sendMessage: with the file id
                // in place the message is sent as a re-upload, which skips the upload.
                HttpTransferCallback callback = (HttpTransferCallback) this.target;
                ChatMessage message = (ChatMessage) callback.payload;
                if (uploaded((okhttp3.Response) this.first, message, (String) this.second)) {
                    ((ConnectionProgress) callback.target).sendMessage(message, true);
                }
                return;
            }
            case 12: {
                // The channel event: a saved event closes the screen, a fetched one fills it.
                ChannelEventSetupFragment fragment = (ChannelEventSetupFragment) ((ResponseHandler) this.target).target;
                if (this.first == NotificationType.NOTIFICATION_SET_CHANNEL_EVENT) {
                    fragment.closeFragment();
                    return;
                }
                JSONObject event = ((JSONObject) this.second).optJSONObject("body");
                if (event == null || fragment.titleField == null) {
                    return;
                }
                fragment.titleField.setText(event.optString("title"));
                fragment.descriptionField.setText(event.optString("description"));
                fragment.eventTime = event.optLong("time");
                fragment.enabledSwitch.setChecked(fragment.eventTime != 0);
                ChannelEventSetupFragment.updateDateTime(fragment, fragment.eventTime);
                return;
            }
            case 13:
                // The profile reply fills the profile views.
                ProfileFragment.applyProfile((ProfileFragment) ((ResponseHandler) this.target).target, this.second);
                return;
            case 14:
                // The profile request failed: the fragment shows its no-profile state.
                ((ProfileFragment) ((ResponseHandler) this.target).target).showEmptyState();
                return;
            case 15: {
                // A new state of the screen recorder, told to the recording service that listens:
                // READY lets it start a pending recording, the others show in its notification.
                RecordingState state = (RecordingState) this.first;
                for (Object listener : new ArrayList(((TimedStateMachine) this.target).listeners)) {
                    if (!(listener instanceof RecorderService)) {
                        continue;
                    }
                    RecorderService service = (RecorderService) listener;
                    switch (state) {
                        case READY:
                            service.handleLauncher();
                            break;
                        case INITIALIZING:
                            service.setState(1);
                            break;
                        case STARTING:
                            service.setState(4);
                            break;
                        case RECORDING:
                            service.setState(5);
                            break;
                        case STOPPING:
                            service.setState(6);
                            break;
                        case FINISHED:
                            service.setState(7);
                            break;
                        case DESTROYED:
                            break;
                        default:
                            service.setState(8);
                            break;
                    }
                }
                return;
            }
            case 16: {
                // The upload reply of a web chat attachment (RealmApiClient mode 7): the message
                // gets its file id and goes to the web chat in its command.
                RealmApiClient client = (RealmApiClient) this.target;
                ChatMessage message = (ChatMessage) client.getTarget();
                if (uploaded((okhttp3.Response) this.first, message, (String) this.second)) {
                    message.setMediaThumbUri(message.fileId, true);
                    WebChatCommand command = (WebChatCommand) client.getOwner();
                    command.addMessage(message);
                    ((WebChatManager) client.getState()).send(command);
                }
                return;
            }
            default:
                return;
        }
    }

    /** Stores the id and url of an uploaded file ({"id", "file_full_url"}) in the message. */
    private static boolean uploaded(okhttp3.Response response, ChatMessage message, String body) {
        if (!response.isSuccessful()) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(body);
            message.setMediaOnlineUrl(json.optString("file_full_url", null), true);
            message.setFileId(json.getString("id"), true);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
