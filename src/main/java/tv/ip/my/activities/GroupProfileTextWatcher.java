/*
 * Watches the group name field of the group profile screen, reaching the activity through the
 * adapter's host cast to MyGroupProfileActivity. After every edit the typed text is copied into
 * groupNameInput whatever the type. Only type 0 also shows or hides the send menu item as
 * characters change.
 */
package tv.ip.my.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import tv.ip.box.R;

public final class GroupProfileTextWatcher implements TextWatcher {
    public final int type;
    public final SharedListAdapter adapter;

    public GroupProfileTextWatcher(SharedListAdapter adapter, int type) {
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // Both branches do the same thing, so any type keeps groupNameInput equal to the field's
        // current text.
        int type = this.type;
        SharedListAdapter adapter = this.adapter;
        switch (type) {
            case 0:
                ((MyGroupProfileActivity) adapter.host).groupNameInput = editable.toString();
                return;
            default:
                ((MyGroupProfileActivity) adapter.host).groupNameInput = editable.toString();
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
        switch (type) {
            case 0:
                {
                    // The send button shows only for a non-empty, changed group name
                    int length = sequence.length();
                    SharedListAdapter adapter = this.adapter;
                    MenuItem item;
                    boolean visible;
                    // The comparison ignores case, so changing only the case, say from Team to
                    // team, counts as unchanged and hides the button.
                    if (length > 0 && !sequence.toString().equalsIgnoreCase(((MyGroupProfileActivity) adapter.host).groupName)) {
                        Menu menu = ((MyGroupProfileActivity) adapter.host).optionsMenu;
                        // Before the options menu exists there is no item to toggle, so the change
                        // is skipped rather than failing.
                        if (menu == null) {
                            return;
                        }
                        item = menu.findItem(R.id.btn_send);
                        visible = true;
                    } else {
                        Menu menu = ((MyGroupProfileActivity) adapter.host).optionsMenu;
                        if (menu == null) {
                            return;
                        }
                        item = menu.findItem(R.id.btn_send);
                        visible = false;
                    }
                    item.setVisible(visible);
                    return;
                }
            default:
                return;
        }
    }
}
