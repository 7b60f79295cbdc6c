/*
 * Handles selections in two labs spinners, chosen by kind. Kind 0 maps the audio input position to
 * a setting, and any other kind reads the encoder spinner's selected text. Each accepted choice
 * updates the controller's in-memory settings and saves a value through ChatDatabase.
 */
package tv.ip.my.activities;

import android.view.View;
import android.widget.AdapterView;

import tv.ip.my.database.ChatDatabase;

public final class LabsSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final LabsActivity activity;

    public LabsSpinnerListener(LabsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        Integer zero = 0;
        Integer one = 1;
        int kind = this.kind;
        LabsActivity activity = this.activity;
        switch (kind) {
            case 0:
                // In-memory and stored values differ: position 0 keeps audioInputType 1 but stores
                // 0, and position 1 keeps 2 but stores 1. Any other position changes nothing.
                if (position != 0) {
                    if (position == 1) {
                        activity.controller.settings.audioInputType = 2;
                        ChatDatabase.instance.setIntegerSetting("audio_input_type_key", one);
                    }
                } else {
                    activity.controller.settings.audioInputType = 1;
                    ChatDatabase.instance.setIntegerSetting("audio_input_type_key", zero);
                }
                return;
            default:
                // Reads the encoder spinner's selected item instead of the position argument. h264
                // is checked first, so it wins if the text contains both, and text with neither
                // leaves the settings unchanged.
                String selectedItem = (String) activity.encoderTypeSpinner.getSelectedItem();
                if (selectedItem.toLowerCase().contains("h264")) {
                    activity.controller.settings.hwEncoderType = 1;
                    ChatDatabase.instance.setIntegerSetting("hw_encoder_type_v2_key", zero);
                } else if (selectedItem.toLowerCase().contains("h265")) {
                    activity.controller.settings.hwEncoderType = 2;
                    ChatDatabase.instance.setIntegerSetting("hw_encoder_type_v2_key", one);
                }
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
