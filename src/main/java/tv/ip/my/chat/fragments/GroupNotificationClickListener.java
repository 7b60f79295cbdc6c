/*
 * Handles the clicks of SendNotificationFragment, with behaviour picked by id. Id 0 pops the back
 * stack. Any other id builds a JSON notification from the fragment's title, message and join
 * switch and sends it through dataStore.notifyTopic to a topic derived from the current username
 * and realm.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.DialogClickListener4;
import tv.ip.my.activities.ResultCallback;
import tv.ip.my.controller.ChatController;

public final class GroupNotificationClickListener implements View.OnClickListener {

    public final SendNotificationFragment owner;
    /**
     * 0 selects back navigation; every other value selects sending.
     */
    public final int id;

    public GroupNotificationClickListener(SendNotificationFragment owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (id) {
            case 0:
                try {
                    // Exceptions, such as a detached fragment without an activity, are ignored.
                    owner.getActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception ignored) {
                }
                return;
            default:
                // The view is disabled before anything is checked; on the sending path it is also
                // handed to ResultCallback.
                v.setEnabled(false);
                String name = ChatController.instance.username;
                if (name != null && !name.isEmpty()) {
                    String realm = ChatController.instance.settings.getRealm();
                    // Example: a username for which isSuffixLmn is false, with realm r and name
                    // abc, gives topic "channel.r.abc".
                    String notiType = ChatController.isSuffixLmn(ChatController.instance.username) ? "room" : "channel";
                    String topicName = notiType
                            .concat(".")
                            .concat(realm)
                            .concat(".")
                            .concat(name);

                    String repeat = owner.joinChannelSwitch.isChecked() ?
                            "join" :
                            "read";
                    String title = owner.titleInput.getText().toString();
                    String message = owner.messageInput.getText().toString();
                    // Both fields must be non-empty; otherwise a dialog is shown and nothing is
                    // sent.
                    if (title.isEmpty() || message.isEmpty()) {
                        new AlertDialog.Builder(owner.getContext())
                                .setTitle(R.string.send_notification)
                                .setMessage("Verifique se os campos foram preenchidos corretamente")
                                .setPositiveButton(R.string.close, new DialogClickListener4(14, this))
                                .create()
                                .show();
                        return;
                    }
                    try {
                        JSONObject data = new JSONObject();
                        data.put("type", notiType);
                        data.put("action", repeat);
                        data.put("realm", realm);
                        data.put("title", title);
                        data.put("text", message);
                        data.put("target", name);
                        // The device id is added as "password" only when present and non-empty.
                        if (ChatController.instance.getDeviceId() != null
                                && !ChatController.instance.getDeviceId().isEmpty()) {
                            data.put("password", ChatController.instance.getDeviceId());
                        }


                        ChatController.instance.dataStore.notifyTopic(new ResultCallback(this, 6, v),
                                topicName, data);
                    } catch (JSONException e) {
                        // A JSON failure is only logged; no request is sent.
                        e.printStackTrace();
                    }
                }
                return;
        }
    }
}
