package tv.ip.my.activities;

import android.widget.CompoundButton;

import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;

/**
 * Switches of the labs screen. Each kind keeps one setting in SettingsStore and stores it under
 * the key that SettingsStore reads at start: 0 optimize for satellite, 1 box echo fix, 2 start on
 * boot, 3 and 4 the AVC and HEVC hardware decoders, 5 the hardware encoder, 6 force encoder, 7
 * Camera2, 8 hide camera preview.
 */
public final class MyToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final LabsActivity activity;
    public final int kind;

    public MyToggleListener(LabsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        SettingsStore settings = activity.controller.settings;
        ChatDatabase database = ChatDatabase.instance;
        switch (kind) {
            case 0:
                settings.optimizeForSat = isChecked;
                database.setBooleanSetting("optimize_for_sat_key", isChecked);
                return;
            case 1:
                settings.boxEchoFix = isChecked;
                database.setBooleanSetting("box_echo_fix", isChecked);
                return;
            case 2:
                settings.startOnBoot = isChecked;
                database.setBooleanSetting("start_on_boot_key", isChecked);
                return;
            case 3:
                settings.setDecoderEnabled(1, isChecked);
                return;
            case 4:
                settings.setDecoderEnabled(2, isChecked);
                return;
            case 5:
                settings.setHwEncoderV4Enabled(isChecked);
                return;
            case 6:
                settings.forceEncoder = isChecked;
                database.setBooleanSetting("force_encoder_key", isChecked);
                return;
            case 7:
                settings.camera2Enabled = isChecked;
                database.setBooleanSetting("camera_2_key", isChecked);
                return;
            default:
                settings.hideCameraPreview = isChecked;
                database.setBooleanSetting("hide_camera_preview_key", isChecked);
        }
    }
}
