/*
 * Applies the labs screen's gain sliders: action 0 drives the default output gain and any other
 * action the default microphone gain. A drag by the user writes the value to the controller's
 * settings, saves it in ChatDatabase and updates the percent label.
 */
package tv.ip.my.activities;

import android.widget.SeekBar;

import tv.ip.my.database.ChatDatabase;

public final class LabsSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final LabsActivity activity;
    public final int action;

    public LabsSeekBarListener(LabsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.action) {
            case 0:
                // Only user drags are saved, so a progress change made in code does not rewrite
                // the stored gain; the thumb tint is still refreshed in both cases.
                if (fromUser) {
                    this.activity.controller.settings.defaultOutGain = progress;
                    ChatDatabase.instance.setIntegerSetting("default_out_gain_key", progress);
                    // The label reads back the settings field just written, so progress 75 shows
                    // "75%".
                    this.activity.outGainText.setText(String.valueOf(this.activity.controller.settings.defaultOutGain).concat("%"));
                }
                LabsActivity labsActivity = this.activity;
                labsActivity.updateThumbTint(seekBar, progress);
                return;
            default:
                if (fromUser) {
                    this.activity.controller.settings.defaultMicGain = progress;
                    ChatDatabase.instance.setIntegerSetting("default_mic_gain_key", progress);
                    this.activity.micGainText.setText(String.valueOf(this.activity.controller.settings.defaultMicGain).concat("%"));
                }
                LabsActivity labsActivity2 = this.activity;
                labsActivity2.updateThumbTint(seekBar, progress);
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
