package androidx.appcompat.view.menu;

import android.view.MenuItem;

import tv.ip.my.chat.fragments.ConversationListFragment;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;

/**
 * Context menu "delete" of an invite (kind 1): the invite's row goes and the list reloads, as
 * "delete all" does for every row.
 */
public final class w implements MenuItem.OnMenuItemClickListener {
    public final Object a;
    public final int b;
    public final Object c;

    public w(Object owner, int kind, Object item) {
        this.a = owner;
        this.b = kind;
        this.c = item;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ChatDatabase.instance.deleteInvite(((CallRequest) this.c).callerId);
        ((ConversationListFragment) this.a).startRefreshing();
        return false;
    }
}
