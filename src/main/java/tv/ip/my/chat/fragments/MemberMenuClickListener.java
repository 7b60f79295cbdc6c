/*
 * Handles clicks on an audience member row. Actions 0 and 1 both open a message to the member
 * through the host AudienceListFragment's player. Any other action builds a PopupMenu whose items
 * depend on the logged-in user's rights and the member's state. Selections go to a
 * MenuActionListener created with this listener. The host fragment is reached by casting the
 * adapter's host field.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.activities.MenuActionListener;
import tv.ip.my.activities.SharedListAdapter;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.Contact;

public final class MemberMenuClickListener implements View.OnClickListener {

    public final int action;
    public final SharedListAdapter activity;
    public final Contact member;

    public MemberMenuClickListener(SharedListAdapter activity, Contact member, int action) {
        this.action = action;
        this.activity = activity;
        this.member = member;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                ((AudienceListFragment) this.activity.host).player.showMessage(this.member.id, false);
                return;
            case 1:
                ((AudienceListFragment) this.activity.host).player.showMessage(this.member.id, false);
                return;
            default:
                PopupMenu popup = new PopupMenu(((AudienceListFragment) this.activity.host).getActivity(), v);
                popup.setOnMenuItemClickListener(new MenuActionListener(this, 3));
                // When no user is logged in, the popup is shown with no items.
                if (ChatController.instance.isLoggedInUser()) {
                    ChatController controller = ChatController.instance;
                    // Collaboration items need an open channel, an own username for which
                    // isSuffixLmn is false, and an enabled player. hasEntry on the member picks
                    // give (id 1) or remove (id 2).
                    if (!controller.channelModes.closed && !ChatController.isSuffixLmn(controller.username) && ((AudienceListFragment) this.activity.host).player.isEnabled()) {
                        if (!ChatController.instance.hasEntry(this.member.id, false)) {
                            popup.getMenu().add(0, 1, 1, R.string.give_collaboration);
                        } else {
                            popup.getMenu().add(0, 2, 1, R.string.remove_collaboration);
                        }
                    }
                    // Moderation items are left out for special users and on the user's own row;
                    // the nick check ignores case.
                    if (!ChatController.instance.isSpecialUser() && !this.member.id.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
                        boolean restricted = ChatController.isSuffixLmn(ChatController.instance.username);
                        String memberId = this.member.id;
                        if (!restricted) {
                            // Membership in channelModes.ids chooses remove admin (id 4) over
                            // promote admin (id 3).
                            if (!ChatController.instance.channelModes.ids.contains(memberId)) {
                                popup.getMenu().add(0, 3, 2, R.string.promote_admin);
                            } else {
                                popup.getMenu().add(0, 4, 2, R.string.remove_admin);
                            }
                            popup.getMenu().add(0, 5, 5, R.string.mute);
                            popup.getMenu().add(0, 7, 7, R.string.ban);
                        }
                        // The third argument sets display order, which differs from item id.
                        // Collaboration is shown 1st, then admin, mute mic (id 8), camera off (id
                        // 9), mute (id 5), kick (id 6) and ban (id 7). Kick is offered even when
                        // isSuffixLmn holds for the user.
                        popup.getMenu().add(0, 6, 6, R.string.kick);
                        // Mic and camera items appear only for members for whom hasEntry is true.
                        if (ChatController.instance.hasEntry(memberId, false)) {
                            popup.getMenu().add(0, 8, 3, R.string.mute_mic);
                            popup.getMenu().add(0, 9, 4, R.string.turn_camera_off);
                        }
                    }
                }
                popup.show();
                return;
        }

    }

}
