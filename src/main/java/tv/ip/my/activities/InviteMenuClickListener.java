/*
 * Handles a view click by switching on the int action, with untyped target and extra. Action 0
 * passes the two strings to PlatformUtil.startTransmission. Any other action shows a popup menu
 * for an invite row, with a Share item, and sends selections to an InviteMenuListener built from
 * the fragment and invite.
 */
package tv.ip.my.activities;

import android.view.View;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.InviteListFragment;
import tv.ip.my.chat.fragments.InviteMenuListener;
import tv.ip.my.invite.Invite;

public final class InviteMenuClickListener implements View.OnClickListener {
    public final Object extra;
    public final Object target;
    public final int action;

    public InviteMenuClickListener(Object target, int action, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int action = this.action;
        Object extra = this.extra;
        Object target = this.target;
        switch (action) {
            case 0:
                String first = (String) target;
                String second = (String) extra;
                okhttp3.internal.platform.PlatformUtil.startTransmission(first, second);
                return;
            default:
                InviteListFragment inviteListFragment = (InviteListFragment) target;
                Invite invite = (Invite) extra;
                inviteListFragment.getClass();
                // The popup is anchored on the clicked view. Share is added with group 0, item id
                // 1 and order 0, and the listener uses that id to tell the choice apart.
                PopupMenu popupMenu = new PopupMenu(inviteListFragment.requireContext(), view);
                popupMenu.setOnMenuItemClickListener(new InviteMenuListener(inviteListFragment, invite));
                ChatController.instance.settings.canManageInvites();
                popupMenu.getMenu().add(0, 1, 0, R.string.share);
                ChatController.instance.getOwnNick().equalsIgnoreCase(invite.host);
                popupMenu.show();
                return;
        }
    }
}
