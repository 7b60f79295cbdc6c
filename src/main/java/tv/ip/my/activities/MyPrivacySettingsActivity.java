/*
 * Shows and edits five privacy options: private chat, video call, audio call, channel invite and
 * group add. Each is held as an index into three labels: from all users, friends only and not
 * allowed. onCreate reads the stored values from ChatDatabase, using 0 when a value is missing,
 * shows them with updateViews and then requests the server's settings through NotificationClient.
 * Tapping an option row opens showChoiceDialog with the current index preselected, and the choice
 * goes to DialogClickListener along with the action.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import tv.ip.box.R;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.NotificationType;

public class MyPrivacySettingsActivity extends BaseActivity {

    /**
     * Fallback index, the first label, for any setting missing from the database.
     */
    public final static int DEFAULT_VALUE = 0;
    public View privateChatButton;
    public View videoCallButton;
    public View audioCallButton;
    public View channelInviteButton;
    public View groupAddButton;

    public TextView privateChatText;
    public TextView videoCallText;
    public TextView audioCallText;
    public TextView channelInviteText;
    public TextView groupAddText;

    /**
     * Each setting is an index into optionLabels and must lie from 0 to 2, or updateViews reads
     * past the array. Nulls are replaced in onCreate before any use, since unboxing a null would
     * throw.
     */
    public Integer privateChatSetting;
    public Integer videoCallSetting;
    public Integer audioCallSetting;
    public Integer channelInviteSetting;
    public Integer groupAddSetting;

    public SwitchCompat appearOnlineSwitch;
    public SwitchCompat secureMessagesSwitch;

    /**
     * Filled in onCreate with three localized labels, in the order of the stored indices.
     */
    public final CharSequence[] optionLabels = new CharSequence[3];
    public Toolbar toolbar;

    /**
     * Maps action ordinals 0 to 4 to the matching setting to preselect; any other ordinal
     * preselects index 0. For example, ordinal 2 with audioCallSetting 1 opens the dialog with the
     * second label checked.
     */
    public static void showChoiceDialog(MyPrivacySettingsActivity activity, ChatActionType action) {
        int selected = 0;
        switch (action.ordinal()) {
            case 0:
                selected = activity.privateChatSetting;
                break;
            case 1:
                selected = activity.videoCallSetting;
                break;
            case 2:
                selected = activity.audioCallSetting;
                break;
            case 3:
                selected = activity.channelInviteSetting;
                break;
            case 4:
                selected = activity.groupAddSetting;
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Selecione").setSingleChoiceItems(activity.optionLabels, selected, new DialogClickListener(activity, 2, action));
        builder.create();
        builder.show();
    }

    /**
     * The reply goes to PrivacySettingsCallback with code 1. For a device id of abc the path is
     * /device/abc/block; without a device id or token the session listener is told the session is
     * unavailable.
     */
    public final void fetchPrivacySettings() {
        PrivacySettingsCallback callback = new PrivacySettingsCallback(this, 1);
        NotificationClient client = controller.apiClient;
        String deviceId = client.deviceId;
        // The request needs a registered device and a token
        if (deviceId != null && client.token != null) {
            client.request(String.format("/device/%s/block", deviceId), NotificationType.NOTIFICATION_GET_PRIVACY_SETTINGS, callback);
        } else {
            client.sessionListener.onSessionUnavailable();
        }
    }

    /**
     * Sets each row's label from its stored index and the online switch from the controller;
     * optionLabels must already be filled.
     */
    public final void updateViews() {
        privateChatText.setText(optionLabels[privateChatSetting]);
        videoCallText.setText(optionLabels[videoCallSetting]);
        audioCallText.setText(optionLabels[audioCallSetting]);
        channelInviteText.setText(optionLabels[channelInviteSetting]);
        groupAddText.setText(optionLabels[groupAddSetting]);
        appearOnlineSwitch.setChecked(controller.appearOnline);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_settings);

        toolbar = findViewById(R.id.app_bar);
        if(toolbar != null) {
            toolbar.setTitle(getString(R.string.privacy));
            setSupportActionBar(toolbar);

            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // The labels are set here, before updateViews reads them at the end of onCreate.
        optionLabels[0] = getString(R.string.from_all_users);
        optionLabels[1] = getString(R.string.friends_only);
        optionLabels[2] = getString(R.string.not_allow);

        // Each stored value is null when it was never saved, and is then replaced by
        // DEFAULT_VALUE.
        ChatDatabase db = ChatDatabase.instance;
        privateChatSetting = db.getIntegerSetting("privacy_private_chat_key");
        if(privateChatSetting == null) privateChatSetting = DEFAULT_VALUE;

        videoCallSetting = db.getIntegerSetting("privacy_video_call_key");
        if(videoCallSetting == null) videoCallSetting = DEFAULT_VALUE;

        audioCallSetting = db.getIntegerSetting("privacy_audio_call_key");
        if(audioCallSetting == null) audioCallSetting = DEFAULT_VALUE;

        channelInviteSetting = db.getIntegerSetting("privacy_channel_invite_key");
        if(channelInviteSetting == null) channelInviteSetting = DEFAULT_VALUE;

        groupAddSetting = db.getIntegerSetting("privacy_group_add_key");
        if(groupAddSetting == null) groupAddSetting = DEFAULT_VALUE;

        privateChatButton = findViewById(R.id.btn_private_chat);
        videoCallButton = findViewById(R.id.btn_video_call);
        audioCallButton = findViewById(R.id.btn_audio_call);
        channelInviteButton = findViewById(R.id.btn_channel_invite);
        groupAddButton = findViewById(R.id.btn_group_add);
        appearOnlineSwitch = findViewById(R.id.btn_switch_appear_online);
        secureMessagesSwitch = findViewById(R.id.btn_switch_secure_messages);
        privateChatText = findViewById(R.id.txt_private_chat);
        videoCallText = findViewById(R.id.txt_video_call);
        audioCallText = findViewById(R.id.txt_audio_call);
        channelInviteText = findViewById(R.id.txt_channel_invite);
        groupAddText = findViewById(R.id.txt_group_add);

        // Codes 0 to 4 mark the five option rows and 5 the appear-online switch, which takes a
        // click listener rather than a checked-change listener.
        privateChatButton.setOnClickListener(new PrivacySettingsClickListener(this, 0));
        videoCallButton.setOnClickListener(new PrivacySettingsClickListener(this, 1));
        audioCallButton.setOnClickListener(new PrivacySettingsClickListener(this, 2));
        channelInviteButton.setOnClickListener(new PrivacySettingsClickListener(this, 3));
        groupAddButton.setOnClickListener(new PrivacySettingsClickListener(this, 4));
        appearOnlineSwitch.setOnClickListener(new PrivacySettingsClickListener(this, 5));

        // The switch is unchecked before its listener is attached, so this call does not fire
        // PrivacyToggleListener.
        secureMessagesSwitch.setChecked(false);
        secureMessagesSwitch.setOnCheckedChangeListener(new PrivacyToggleListener(1, this));

        // Shows the stored values at once, then asks the server for its copy.
        updateViews();
        fetchPrivacySettings();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
