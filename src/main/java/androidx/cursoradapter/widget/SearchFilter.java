package androidx.cursoradapter.widget;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

import tv.ip.my.activities.CountryItem;
import tv.ip.my.activities.MyCountryListActivity;
import tv.ip.my.activities.MyListAdapter;
import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.chat.fragments.ChatListAdapter;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.chat.fragments.FriendsListFragment;
import tv.ip.my.model.User;
import tv.ip.my.model.UserBase;

/**
 * The search filter of a list adapter (in adapter); the kind picks the list. 1: the countries of
 * the country picker by name; 2: the users of the user list by name or nick; 3: the conversations
 * (all of them, kept in items) by name or nick; 4: the friends (all of them, kept in filteredFriends) by name
 * or nick. Kind 5 (the calls of ConversationListFragment, which no search reaches) leaves its
 * list as it is.
 */
public final class SearchFilter extends Filter {
    public final Object adapter;
    public final int kind;

    public SearchFilter(Object adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
        ArrayList matches = new ArrayList();
        switch (this.kind) {
            case 1:
                for (CountryItem country : new ArrayList<>(((MyCountryListActivity) ((MyListAdapter) this.adapter).activity).countries)) {
                    if (query.isEmpty() || country.name.toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(country);
                    }
                }
                break;
            case 2:
                for (User user : new ArrayList<>(((MyUserListActivity) ((MyListAdapter) this.adapter).activity).userItems)) {
                    String name = user.getDisplayName();
                    if (query.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(query))
                            || (user.nick != null && user.nick.toLowerCase(Locale.getDefault()).contains(query))) {
                        matches.add(user);
                    }
                }
                break;
            case 3:
                for (Object item : new ArrayList<>(((ConversationListFragment2) ((ChatListAdapter) this.adapter).host).items)) {
                    if (matches((UserBase) item, query)) {
                        matches.add(item);
                    }
                }
                break;
            case 4:
                for (Object item : new ArrayList<>(((FriendsListFragment) ((ChatListAdapter) this.adapter).host).filteredFriends)) {
                    if (matches((UserBase) item, query)) {
                        matches.add(item);
                    }
                }
                break;
            default:
                break;
        }
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        switch (this.kind) {
            case 1: {
                MyCountryListActivity activity = (MyCountryListActivity) ((MyListAdapter) this.adapter).activity;
                activity.filteredCountries.clear();
                activity.filteredCountries.addAll((ArrayList) results.values);
                ((MyListAdapter) this.adapter).notifyDataSetChanged();
                return;
            }
            case 2: {
                MyUserListActivity activity = (MyUserListActivity) ((MyListAdapter) this.adapter).activity;
                activity.adapterItems.clear();
                activity.adapterItems.addAll((ArrayList) results.values);
                ((MyListAdapter) this.adapter).notifyDataSetChanged();
                return;
            }
            case 3: {
                ConversationListFragment2 fragment = (ConversationListFragment2) ((ChatListAdapter) this.adapter).host;
                fragment.conversations.clear();
                fragment.conversations.addAll((ArrayList) results.values);
                ((ChatListAdapter) this.adapter).notifyDataSetChanged();
                return;
            }
            case 4: {
                FriendsListFragment fragment = (FriendsListFragment) ((ChatListAdapter) this.adapter).host;
                fragment.friends.clear();
                fragment.friends.addAll((ArrayList) results.values);
                fragment.markSectionHeaders();
                ((ChatListAdapter) this.adapter).notifyDataSetChanged();
                return;
            }
            default:
                return;
        }
    }

    private static boolean matches(UserBase user, String query) {
        String name = user.getDisplayName();
        return query.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(query))
                || (user.nick != null && user.nick.toLowerCase(Locale.getDefault()).contains(query));
    }
}
