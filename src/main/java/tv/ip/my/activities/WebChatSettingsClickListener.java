/*
 * Handles clicks on the web chat settings screen, with the mode given at construction choosing the
 * action. Mode 0 reads the enable switch, stores the value in the controller's settings and in the
 * database, then turns web chat on or off. Any other mode asks the controller's web chat manager
 * to reset, if one exists.
 */
package tv.ip.my.activities;

import android.view.View;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.webchat.WebChatManager;

public final class WebChatSettingsClickListener implements View.OnClickListener {
    public final int mode;
    public final WebChatSettingsActivity activity;

    public WebChatSettingsClickListener(WebChatSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        WebChatSettingsActivity activity = this.activity;
        switch(mode) {
            case 0: {
                boolean enabled = activity.enabledSwitch.isChecked();
                activity.controller.settings.webChatEnabled = enabled;
                // The value is stored before the controller is switched, so the stored setting
                // already matches when setWebChatActive runs.
                ChatDatabase.instance.setBooleanSetting("webchat_enabled_v2_key", enabled);
                activity.controller.setWebChatActive(enabled);
                return;
            }
            default: {
                WebChatManager webChatMgr = activity.controller.webChat;
                if(webChatMgr != null) {
                    webChatMgr.reset(true);
                }
                return;
            }
        }
    }
}
