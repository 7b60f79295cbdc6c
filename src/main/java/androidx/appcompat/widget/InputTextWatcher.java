package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import tv.ip.my.activities.FavoriteChannelsActivity;
import tv.ip.my.activities.MyActivityListener;
import tv.ip.my.activities.MyConversationListActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyCountryListActivity;
import tv.ip.my.activities.MyUserListActivity;

/**
 * Text watcher of a search or input field; the kind picks the screen in owner. 3, 7: the text
 * goes to the list as it is typed (the search key sends it as a whole); 4: the invitation code is
 * checked a second after typing stops; 8: the user search searches again a second after typing
 * stops. Kinds without a case here (2: the nick of the realm registration) show no action on a change.
 */
public final class InputTextWatcher implements TextWatcher {
    public final int kind;
    public final Object owner;

    public InputTextWatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable text) {
        switch (this.kind) {
            case 4: {
                // as the profile screen checks its invitation code (MyProfileTextWatcher)
                tv.ip.my.activities.GetExtraLifeActivity activity = (tv.ip.my.activities.GetExtraLifeActivity) this.owner;
                activity.handler.removeCallbacks(activity.refreshTask);
                if (text.length() > 0) activity.handler.postDelayed(activity.refreshTask, 1000L);
                return;
            }
            case 8: {
                tv.ip.my.activities.MySearchUserList activity = (tv.ip.my.activities.MySearchUserList) this.owner;
                activity.handler.removeCallbacks(activity.searchCallback);
                if (text.length() > 0) activity.handler.postDelayed(activity.searchCallback, 1000L);
                return;
            }
            case 3: {
                MyActivityListener listener = ((FavoriteChannelsActivity) this.owner).listener;
                if (listener != null) {
                    listener.showText(text.toString(), false);
                }
                return;
            }
            case 7: {
                // Tabs: 1 channels, 2 classes, 3 conversations, 4 friends, as for the enter key.
                MyMainActivity activity = (MyMainActivity) this.owner;
                MyActivityListener listener = null;
                switch (activity.currentTab) {
                    case 1:
                        listener = activity.channelFragment;
                        break;
                    case 2:
                        listener = activity.classesFragment;
                        break;
                    case 3:
                        listener = activity.conversationFragment;
                        break;
                    case 4:
                        listener = activity.friendsFragment;
                        break;
                }
                if (listener != null) {
                    listener.showText(text.toString(), false);
                }
                return;
            }
            case 5:
                ((MyConversationListActivity) this.owner).listFragment.applyFilter(text.toString());
                return;
            case 6:
                ((MyCountryListActivity) this.owner).adapter.getFilter().filter(text);
                return;
            case 9: {
                // As after a reload: the list is filtered by the text, which is kept as searchText.
                MyUserListActivity activity = (MyUserListActivity) this.owner;
                activity.adapter.getFilter().filter(text);
                activity.searchText = text.toString();
                return;
            }
            default:
                return;
        }
    }
}
