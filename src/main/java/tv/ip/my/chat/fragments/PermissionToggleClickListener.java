/*
 * Handles the two buttons of the phone permission prompt. Both close the prompt through
 * PhonePermissionFragment.handleDismiss: code 0 passes false, and any other code passes true.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import tv.ip.my.database.ChatDatabase;

public final class PermissionToggleClickListener implements View.OnClickListener {
    public final int action;
    public final PhonePermissionFragment fragment;

    public PermissionToggleClickListener(PhonePermissionFragment phonePermissionFragment, int action) {
        this.action = action;
        this.fragment = phonePermissionFragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        PhonePermissionFragment phonePermissionFragment = this.fragment;
        switch (action) {
            case 0:
                // If the do-not-show-again box is ticked, DISABLE_PHONE_STATE_PERMISSION is stored
                // as true before the prompt closes. Only code 0 checks the box.
                if (phonePermissionFragment.notShowAgainBox.isChecked()) {
                    ChatDatabase chatDatabase = ChatDatabase.instance;
                    Boolean bool = Boolean.TRUE;
                    chatDatabase.setBooleanSetting("DISABLE_PHONE_STATE_PERMISSION", bool);
                }
                PhonePermissionFragment.handleDismiss(phonePermissionFragment, false);
                return;
            default:
                PhonePermissionFragment.handleDismiss(phonePermissionFragment, true);
                return;
        }
    }
}
