package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import java.util.ArrayList;

import tv.ip.my.model.Contact;

/**
 * Keeps two radio groups, focus and mosaic, exclusive per index.
 */
public final class FocusModeClickListener implements View.OnClickListener {
    public final int mode;
    public final SetupWindowFocusFragment fragment;
    public final int index;
    public final RadioButton button;

    public FocusModeClickListener(SetupWindowFocusFragment fragment, int index, RadioButton button, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.index = index;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        // Mode 0 drives the mosaic group; any other mode drives the focus group.
        switch (mode) {
            default:
                RadioButton c = (RadioButton) v;
                boolean isChecked = c.isChecked();

                for (RadioButton b : (ArrayList<RadioButton>) fragment.focusUsers) {
                    b.setChecked(false);
                }

                // Clicking the selected entry again clears the choice back to -1; a new choice
                // also ticks the matching allUsers box.
                if (index != fragment.initialMode) {
                    button.setChecked(true);
                    ((CheckBox) fragment.allUsers.get(index)).setChecked(true);
                    fragment.initialMode = index;
                } else {
                    fragment.initialMode = -1;
                }

                // Choosing a focus entry clears the mosaic choice at the same index.
                if (fragment.selectedMode == index) {
                    ((RadioButton) fragment.mosaicUsers.get(index)).setChecked(false);
                    fragment.selectedMode = -1;
                }

                String user = ((Contact) fragment.selectedUsers.get(index)).id;
                int size = fragment.selectedUsers.size();
                break;
            case 0:
                for (RadioButton radioButton : (ArrayList<RadioButton>) fragment.mosaicUsers) {
                    radioButton.setChecked(false);
                }

                if (index != fragment.selectedMode) {
                    button.setChecked(true);
                    ((CheckBox) fragment.allUsers.get(index)).setChecked(true);
                    fragment.selectedMode = index;
                } else {
                    fragment.selectedMode = -1;
                }

                // Choosing a mosaic entry clears the focus choice at the same index.
                if (fragment.initialMode == index) {
                    ((RadioButton) fragment.focusUsers.get(index)).setChecked(false);
                    fragment.initialMode = -1;
                }

                user = ((Contact) fragment.selectedUsers.get(index)).id;
                size = fragment.selectedUsers.size();
        }
    }
}
