package androidx.appcompat.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.CountryItem;
import tv.ip.my.activities.DialogClickListener;
import tv.ip.my.activities.MyChannelCategoryFilterActivity;
import tv.ip.my.activities.MyCountryListActivity;
import tv.ip.my.activities.MySearchUserList;
import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.ChannelPeriodFragment;
import tv.ip.my.chat.fragments.ConversationListFragment;
import tv.ip.my.chat.fragments.DismissClickListener;
import tv.ip.my.chat.fragments.NameTimestampHolder;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.User;
import tv.ip.my.model.UserBase;
import tv.ip.my.model.chatAttachments.AttachmentCategory;

/**
 * Item click listener of a list; the kind picks the screen in owner. Kind 5 (the members of a
 * group, which have a context menu) has no case: its screen shows no action for a tap.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ListItemClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.kind) {
            case 2: {
                // The clicked category becomes the selection; the confirm item of the menu stores
                // it.
                MyChannelCategoryFilterActivity activity = (MyChannelCategoryFilterActivity) this.owner;
                AttachmentCategory clicked = (AttachmentCategory) parent.getItemAtPosition(position);
                for (AttachmentCategory category : activity.categories) {
                    category.collapsed = category == clicked;
                }
                activity.selectedCategory = clicked.key;
                activity.adapter.notifyDataSetChanged();
                if (activity.menu != null) {
                    activity.menu.getItem(0).setVisible(true);
                }
                return;
            }
            case 6:
                // A found user opens their profile.
                ((MySearchUserList) this.owner).openProfile(((UserBase) parent.getItemAtPosition(position)).nick);
                return;
            case 7: {
                MyUserListActivity activity = (MyUserListActivity) this.owner;
                User user = (User) parent.getItemAtPosition(position);
                if (activity.multipleChoice) {
                    // The muted flag marks the selection, up to selectionLimit users.
                    if (!user.muted && activity.selectionLimit > 0) {
                        int selected = 0;
                        for (User u : activity.userItems) {
                            if (u.muted) {
                                selected++;
                            }
                        }
                        if (selected >= activity.selectionLimit) {
                            activity.currentDialog = new AlertDialog.Builder(activity).setTitle(R.string.group_limit_title).setMessage(activity.getString(R.string.group_limit_message, String.valueOf(activity.selectionLimit))).setPositiveButton(R.string.close, new DismissClickListener(1)).show();
                            return;
                        }
                    }
                    user.muted = !user.muted;
                    activity.adapter.notifyDataSetChanged();
                } else if (activity.chooseAction) {
                    // A chosen user goes back to the caller once confirmed.
                    activity.currentDialog = new AlertDialog.Builder(activity).setMessage(user.getDisplayName()).setPositiveButton(R.string.select, new DialogClickListener(this, 3, user)).setNegativeButton(R.string.cancel, new DismissClickListener(1)).show();
                } else {
                    activity.showProfile(user.nick);
                }
                return;
            }
            case 9:
            case 10: {
                // A conversation or a friend opens its private chat (a group's, for a group).
                UserBase item = (UserBase) parent.getItemAtPosition(position);
                BaseActivity activity = (BaseActivity) ((androidx.fragment.app.Fragment) this.owner).getActivity();
                if (activity != null && item != null) {
                    activity.openPrivateMessage(item.nick, item.customName);
                }
                return;
            }
            case 11: {
                // A missed call is called back, as the yes of the call-ended dialog does; friend
                // requests (audio mode 4) have their own buttons.
                CallRequest call = (CallRequest) parent.getItemAtPosition(position);
                if (call != null && call.audioMode != 4) {
                    new DialogClickListener(this.owner, 4, call).onClick(null, android.content.DialogInterface.BUTTON_POSITIVE);
                }
                return;
            }
            case 3:
                // The picked country goes back to the caller.
                ((MyCountryListActivity) this.owner).finishWithCountry((CountryItem) parent.getItemAtPosition(position));
                return;
            case 8:
                AudienceListFragment.onItemClicked((AudienceListFragment) this.owner, position, false, false);
                return;
            case 12: {
                // One period is enabled at a time: the clicked one becomes the selection.
                ChannelPeriodFragment fragment = (ChannelPeriodFragment) this.owner;
                NameTimestampHolder clicked = (NameTimestampHolder) parent.getItemAtPosition(position);
                for (NameTimestampHolder period : fragment.periods) {
                    period.enabled = period == clicked;
                }
                fragment.selectedPeriod = clicked;
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                return;
            }
            default:
                return;
        }
    }
}
