/*
 * Deletes every row of the my_invite table when a menu item is tapped, cancels all notifications
 * this app has posted, then restarts the conversation list refresh so the list reloads.
 */
package tv.ip.my.chat.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.MenuItem;

import tv.ip.my.database.ChatDatabase;

public final class ClearInviteMenuListener implements MenuItem.OnMenuItemClickListener {
    public final ConversationListFragment fragment;
    public ClearInviteMenuListener(ConversationListFragment conversationListFragment) {
        this.fragment = conversationListFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        SQLiteOpenHelper helper = ChatDatabase.instance;
        // The delete holds the shared helper's lock, so other code that synchronizes on the same
        // instance cannot interleave with it.
        synchronized (helper) {
            helper.getWritableDatabase().delete("my_invite", null, null);
        }
        ((NotificationManager)this.fragment.getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        this.fragment.startRefreshing();
        // Returning false leaves the click unconsumed.
        return false;
    }
}
