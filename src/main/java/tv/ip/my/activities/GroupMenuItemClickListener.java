/*
 * Applies a member action chosen from a menu in MyGroupProfileActivity to the member captured at
 * construction. Kind 0 calls setMemberAdmin with false, kind 1 calls it with true, and any other
 * kind removes the member by nick.
 */
package tv.ip.my.activities;

import android.view.MenuItem;

import tv.ip.my.model.User;
import tv.ip.my.model.UserBase;

public final class GroupMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final MyGroupProfileActivity activity;
    public final User item;

    public GroupMenuItemClickListener(MyGroupProfileActivity myGroupProfileActivity, User user, int kind) {
        this.kind = kind;
        this.activity = myGroupProfileActivity;
        this.item = user;
    }

    @Override // android.view.MenuItem.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int kind = this.kind;
        MyGroupProfileActivity myGroupProfileActivity = this.activity;
        UserBase userBase = this.item;
        switch (kind) {
            case 0:
                MyGroupProfileActivity.setMemberAdmin(myGroupProfileActivity, userBase.nick, false);
                break;
            case 1:
                MyGroupProfileActivity.setMemberAdmin(myGroupProfileActivity, userBase.nick, true);
                break;
            default:
                String nick = userBase.nick;
                myGroupProfileActivity.removeMember(nick);
                break;
        }
        // Returning false reports the click as not consumed, so the menu's normal item handling
        // still runs.
        return false;
    }
}
