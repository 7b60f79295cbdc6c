package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import tv.ip.my.activities.MyConversationListActivity;
import tv.ip.my.activities.MyCountryListActivity;
import tv.ip.my.activities.MyUserListActivity;

/**
 * Text watcher of a search or input field; the kind in a picks the screen in b. Kinds without a
 * case here (2, 3, 4, 7, 8) do nothing on a change.
 */
public final class x2 implements TextWatcher {
    public final int a;
    public final Object b;

    public x2(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        switch (this.a) {
            case 5:
                ((MyConversationListActivity) this.b).listFragment.applyFilter(text.toString());
                return;
            case 6:
                ((MyCountryListActivity) this.b).adapter.getFilter().filter(text);
                return;
            case 9: {
                // As after a reload: the list is filtered by the text, which is kept as searchText.
                MyUserListActivity activity = (MyUserListActivity) this.b;
                activity.adapter.getFilter().filter(text);
                activity.searchText = text.toString();
                return;
            }
            default:
                return;
        }
    }
}
