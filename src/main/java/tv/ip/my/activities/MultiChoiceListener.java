/*
 * Copies each checkbox toggle of a multi-choice dialog into the shared checked array.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public MultiChoiceListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the item position and must be below checked.length.
        checked[which] = isChecked;
    }
}
