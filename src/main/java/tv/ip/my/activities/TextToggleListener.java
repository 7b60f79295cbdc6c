/*
 * Saves a command string and its enabled flag in settings when a switch in the labs screen is
 * toggled. Mode 0 stores the network-change command, and any other mode stores the init command.
 */
package tv.ip.my.activities;

import android.widget.CompoundButton;
import android.widget.EditText;

public final class TextToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final LabsActivity activity;
    public final EditText editText;
    public final int mode;

    public TextToggleListener(LabsActivity activity, EditText editText, int mode) {
        this.activity = activity;
        this.editText = editText;
        this.mode = mode;
    }

    @Override
    public void onCheckedChanged(CompoundButton source, boolean isChecked) {
        switch (mode) {
            case 0:
                // The field is read at each toggle, so the stored command is whatever text the
                // field holds at that moment, paired with the new checked state.
                String networkChangeCommand = editText.getText().toString();
                activity.controller.settings.setOnNetworkChangeCommand(networkChangeCommand, isChecked);
                break;

            default:
                String initCommand = editText.getText().toString();
                activity.controller.settings.setOnInitCommand(initCommand, isChecked);
                break;
        }
    }
}
