/*
 * Handles clicks on the privacy settings screen. Actions 0 to 4 each open the activity's choice
 * dialog for one ChatActionType: private chat, video call, audio call, channel invite and group
 * add. Any other action applies the appear-online switch.
 */
package tv.ip.my.activities;

import android.view.View;
import android.widget.CompoundButton;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class PrivacySettingsClickListener implements View.OnClickListener {
    public final MyPrivacySettingsActivity activity;
    public final int action;

    public PrivacySettingsClickListener(MyPrivacySettingsActivity myPrivacySettingsActivity, int action) {
        this.action = action;
        this.activity = myPrivacySettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        MyPrivacySettingsActivity myPrivacySettingsActivity = this.activity;
        switch (action) {
            case 0:
                MyPrivacySettingsActivity.showChoiceDialog(myPrivacySettingsActivity, ChatActionType.PRIVATE_CHAT);
                return;
            case 1:
                MyPrivacySettingsActivity.showChoiceDialog(myPrivacySettingsActivity, ChatActionType.VIDEO_CALL);
                return;
            case 2:
                MyPrivacySettingsActivity.showChoiceDialog(myPrivacySettingsActivity, ChatActionType.AUDIO_CALL);
                return;
            case 3:
                MyPrivacySettingsActivity.showChoiceDialog(myPrivacySettingsActivity, ChatActionType.CHANNEL_INVITE);
                return;
            case 4:
                MyPrivacySettingsActivity.showChoiceDialog(myPrivacySettingsActivity, ChatActionType.GROUP_ADD);
                return;
            default:
                // Default branch: the switch state is saved under "privacy_appear_online_key" and
                // copied to the controller. The controller field is set before the mode string is
                // built, because the string is read from it.
                CompoundButton compoundButton = myPrivacySettingsActivity.appearOnlineSwitch;
                ChatController chatController = myPrivacySettingsActivity.controller;
                boolean isChecked = compoundButton.isChecked();
                chatController.getClass();
                ChatDatabase chatDatabase = ChatDatabase.instance;
                chatDatabase.setBooleanSetting("privacy_appear_online_key", isChecked);
                chatController.appearOnline = isChecked;
                StringBuilder sb = new StringBuilder();
                sb.append(chatController.appearOnline ? "-" : "+");
                sb.append("I");
                chatController.setUserMode(sb.toString());
                return;
        }
    }
}
