package androidx.cursoradapter.widget;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

import tv.ip.my.activities.CountryItem;
import tv.ip.my.activities.MyCountryListActivity;
import tv.ip.my.activities.MyListAdapter;
import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.model.User;

/**
 * The search filter of a list adapter (in a); the kind in b picks the list. 1: the countries of
 * the country picker by name; 2: the users of the user list by name or nick. Kinds 3 to 5 (the
 * lists of ChatListAdapter) leave their list as it is.
 */
public final class c_2 extends Filter {
    public final Object a;
    public final int b;

    public c_2(Object adapter, int kind) {
        this.a = adapter;
        this.b = kind;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        String query = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
        ArrayList matches = new ArrayList();
        switch (this.b) {
            case 1:
                for (CountryItem country : new ArrayList<>(((MyCountryListActivity) ((MyListAdapter) this.a).activity).countries)) {
                    if (query.isEmpty() || country.name.toLowerCase(Locale.getDefault()).contains(query)) {
                        matches.add(country);
                    }
                }
                break;
            case 2:
                for (User user : new ArrayList<>(((MyUserListActivity) ((MyListAdapter) this.a).activity).userItems)) {
                    String name = user.getDisplayName();
                    if (query.isEmpty() || (name != null && name.toLowerCase(Locale.getDefault()).contains(query))
                            || (user.nick != null && user.nick.toLowerCase(Locale.getDefault()).contains(query))) {
                        matches.add(user);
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
        switch (this.b) {
            case 1: {
                MyCountryListActivity activity = (MyCountryListActivity) ((MyListAdapter) this.a).activity;
                activity.filteredCountries.clear();
                activity.filteredCountries.addAll((ArrayList) results.values);
                ((MyListAdapter) this.a).notifyDataSetChanged();
                return;
            }
            case 2: {
                MyUserListActivity activity = (MyUserListActivity) ((MyListAdapter) this.a).activity;
                activity.adapterItems.clear();
                activity.adapterItems.addAll((ArrayList) results.values);
                ((MyListAdapter) this.a).notifyDataSetChanged();
                return;
            }
            default:
                return;
        }
    }
}
