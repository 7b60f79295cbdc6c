package tv.ip.my.activities;

import android.widget.CompoundButton;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

/**
 * Checked-change listener of two switches. Kind 1 is the privacy screen's secure-messages switch,
 * stored as the send_secure_message_only_key setting; kind 2 is the channel options' audio output
 * switch, which routes the call audio to the speaker while checked.
 */
public final class PrivacyToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public PrivacyToggleListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 1:
                ChatDatabase.instance.setBooleanSetting("send_secure_message_only_key", isChecked);
                return;
            default:
                ChatController.instance.setSpeakerOn(isChecked);
        }
    }
}
