package androidx.appcompat.view.menu;

import android.view.MenuItem;

import tv.ip.my.chat.fragments.ConversationListFragment;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;

/**
 * Context menu "delete" of an invite (kind 1): the invite's row goes and the list reloads, as
 * "delete all" does for every row.
 */
public final class DeleteInviteMenuListener implements MenuItem.OnMenuItemClickListener {
    public final Object owner;
    public final int kind;
    public final Object item;

    public DeleteInviteMenuListener(Object owner, int kind, Object item) {
        this.owner = owner;
        this.kind = kind;
        this.item = item;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ChatDatabase.instance.deleteInvite(((CallRequest) this.item).callerId);
        ((ConversationListFragment) this.owner).startRefreshing();
        return false;
    }
}
