/*
 * Listens for switch changes, and the mode decides how the meaning of value is read. In mode 0,
 * value is a preference key and the checked state is saved as a boolean in the private
 * "MyIPTVPrefsFile" store. In any other mode, value is a Button that is enabled exactly while the
 * switch is checked.
 */
package tv.ip.my.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CompoundButton;

/**
 * The value field has no fixed type. The caller must pass a String key for mode 0 and a Button
 * otherwise, or the cast fails with a ClassCastException.
 */
public final class PrefToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final BaseActivity owner;
    public final Object value;

    public PrefToggleListener(BaseActivity owner, Object value, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int mode = this.mode;
        Object obj = this.value;
        switch (mode) {
            case 0:
                // Mode 0 casts owner to HostActivity, so it only works when the owner is a
                // HostActivity.
                SharedPreferences.Editor editor
                        = ((HostActivity) owner)
                        .getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE)
                        .edit();

                String key = (String) obj;
                if (isChecked) {
                    editor.putBoolean(key, true);
                } else {
                    editor.putBoolean(key, false);
                }
                // apply writes the change in the background without blocking the UI thread, unlike
                // commit.
                editor.apply();
                return;
            default:
                ((Button) obj).setEnabled(isChecked);
        }
    }
}
