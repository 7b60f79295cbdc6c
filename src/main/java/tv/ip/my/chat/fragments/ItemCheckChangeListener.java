/*
 * Check handler for one row of SetupWindowFocusFragment, bound to that row's index in
 * selectedUsers. It copies the checked state into the contact's isFavorite. Unchecking also clears
 * the row's two radio buttons and resets initialMode or selectedMode to -1 if either pointed at
 * this row, so an unchecked user cannot stay main or pip.
 */
package tv.ip.my.chat.fragments;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import tv.ip.my.model.Contact;

public final class ItemCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final SetupWindowFocusFragment owner;

    public ItemCheckChangeListener(SetupWindowFocusFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
        ((Contact) this.owner.selectedUsers.get(this.index)).isFavorite = isChecked;
        if (!isChecked) {
            ((RadioButton) this.owner.focusUsers.get(this.index)).setChecked(false);
            ((RadioButton) this.owner.mosaicUsers.get(this.index)).setChecked(false);
            // -1 matches no row index, so SelectionSaveListener then writes no main or pip flag
            // for it.
            if (this.owner.initialMode == this.index) {
                this.owner.initialMode = -1;
            }
            if (this.owner.selectedMode == this.index) {
                this.owner.selectedMode = -1;
            }
        }
        String id = ((Contact) this.owner.selectedUsers.get(this.index)).id;
        this.owner.selectedUsers.size();
    }
}
