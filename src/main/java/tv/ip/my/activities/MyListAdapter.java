/*
 * Backs two list screens with one ArrayAdapter. The constructor used fixes mode 0 for the country
 * picker or mode 1 for the user list, and getView branches on that mode. Country rows show a name
 * and dial code. User rows bind a cached set of views, highlight matches of the activity's current
 * search text, and add mute buttons, a badge, an avatar and section headers as the user's flags
 * require. Filtering goes through a SearchFilter built around this adapter, with a selector that
 * matches the mode.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.User;
import tv.ip.my.util.AppImageView;

public final class MyListAdapter extends ArrayAdapter implements Filterable {
    /**
     * Either MyCountryListActivity or MyUserListActivity. Mode 1 code casts it to
     * MyUserListActivity, which is valid because only the user-list constructor sets mode 1.
     */
    public final Activity activity;
    public final androidx.cursoradapter.widget.SearchFilter filter;
    /**
     * 0 for countries and 1 for users; it is set once by the chosen constructor.
     */
    public final int mode;

    public MyListAdapter(MyCountryListActivity myCountryListActivity, Context context, ArrayList arrayList) {
        super(context, 0, arrayList);
        this.mode = 0;
        this.activity = myCountryListActivity;
        this.filter = new androidx.cursoradapter.widget.SearchFilter(this, 1);
    }

    @Override
    public final Filter getFilter() {
        // Both branches return the same filter, whose selector (1 for countries, 2 for users) was
        // set in the constructor.
        switch (this.mode) {
            case 0:
                return this.filter;
            default:
                return this.filter;
        }
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        switch (this.mode) {
            case 0:
                CountryItem countryItem = (CountryItem) getItem(i);
                // Country rows reuse a recycled view but look up their text views on every call,
                // because no holder is stored.
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.country_list_row, viewGroup, false);
                }
                TextView textView = (TextView) view.findViewById(R.id.txt_name);
                TextView textView2 = (TextView) view.findViewById(R.id.txt_code);
                textView.setText(countryItem.name);
                // The dial code is shown as a plain decimal, so 44 becomes "44" with no plus sign.
                textView2.setText(String.valueOf(countryItem.dialCode));
                return view;
            default:
                ProfileViews profileViews = null;
                User user = (User) getItem(i);
                if (user != null) {
                    if (view == null) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.person_list_row, viewGroup, false);
                        profileViews = new ProfileViews();
                        profileViews.nameText = (TextView) view.findViewById(R.id.listText);
                        profileViews.subtitleText = (TextView) view.findViewById(R.id.listSubText);
                        profileViews.avatarImage = (AppImageView) view.findViewById(R.id.listIcon);
                        profileViews.leftButton = (ImageButton) view.findViewById(R.id.btn_mediarequest);
                        profileViews.rightButton = (ImageButton) view.findViewById(R.id.btn_removecolaboration);
                        profileViews.badgeImage = (ImageView) view.findViewById(R.id.img_online_badge);
                        profileViews.topContainer = (ViewGroup) view.findViewById(R.id.header);
                        profileViews.bottomContainer = (ViewGroup) view.findViewById(R.id.margin);
                        profileViews.statusText = (TextView) view.findViewById(R.id.title);
                        // The holder is stored as the view's tag, so recycled rows skip the
                        // findViewById lookups.
                        view.setTag(profileViews);
                    } else {
                        profileViews = (ProfileViews) view.getTag();
                    }
                    MyUserListActivity myUserListActivity = (MyUserListActivity) this.activity;
                    String str = myUserListActivity.searchText;
                    // Without search text, the name and nick are shown plain. With it, both are
                    // built by CommonUtils.highlight from the text, the accent color and the query.
                    profileViews.nameText.setText("");
                    if (str == null || str.isEmpty()) {
                        if (user.getDisplayName() != null) {
                            profileViews.nameText.setText(user.getDisplayName());
                        }
                        profileViews.subtitleText.setText(user.nick);
                    } else {
                        if (user.getDisplayName() != null) {
                            TextView textView3 = profileViews.nameText;
                            String displayName = user.getDisplayName();
                            int b2 = ContextCompat.getColor(getContext(), R.color.accentColor);
                            String str2 = myUserListActivity.searchText;
                            textView3.setText(kotlinx.coroutines.channels.CommonUtils.highlight(displayName, b2, str2));
                        }
                        TextView textView4 = profileViews.subtitleText;
                        String str3 = user.nick;
                        int b3 = ContextCompat.getColor(getContext(), R.color.accentColor);
                        String str4 = myUserListActivity.searchText;
                        textView4.setText(kotlinx.coroutines.channels.CommonUtils.highlight(str3, b3, str4));
                    }
                    profileViews.subtitleText.setVisibility(View.VISIBLE);
                    if (myUserListActivity.multipleChoice) {
                        // Buttons inside a list row are made non-focusable so the row itself still
                        // receives item clicks.
                        profileViews.leftButton.setFocusable(false);
                        profileViews.rightButton.setFocusable(false);
                        profileViews.leftButton.setOnClickListener(new UserListClickListener(this, user, 0));
                        profileViews.rightButton.setOnClickListener(new UserListClickListener(this, user, 1));
                        // Exactly one of the two buttons is visible: the left one for users who
                        // are not muted and the right one for muted users. Each click listener
                        // carries the user and its own action.
                        if (!user.muted) {
                            profileViews.leftButton.setVisibility(View.VISIBLE);
                            profileViews.rightButton.setVisibility(View.GONE);
                        } else {
                            profileViews.leftButton.setVisibility(View.GONE);
                            profileViews.rightButton.setVisibility(View.VISIBLE);
                        }
                    }
                    // The badge is reset to hidden before the special-user check because a
                    // recycled row may still be showing it.
                    profileViews.badgeImage.setVisibility(View.GONE);
                    if (ChatController.instance.isSpecialUser(user.nick)) {
                        profileViews.badgeImage.setVisibility(View.VISIBLE);
                    }
                    // The avatar source is chosen in order: a custom name uses the group thumbnail
                    // URL and hides the subtitle, read-only settings draw initials, and otherwise
                    // the user thumbnail URL is loaded.
                    if (user.customName) {
                        profileViews.subtitleText.setVisibility(View.GONE);
                        profileViews.avatarImage.setImageURI(Uri.parse(ChatController.instance.settings.getGroupThumbUrl(user.nick)));
                    } else if (myUserListActivity.controller.settings.isReadOnly()) {
                        profileViews.avatarImage.setInitialsImage(user.nick, user.getDisplayName());
                    } else {
                        profileViews.avatarImage.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(user.nick)));
                    }
                    // A hidden user's row shows the header section, titled conversations, or other
                    // contacts when rank is 1.
                    if (user.hidden) {
                        String string = myUserListActivity.getString(R.string.conversations);
                        if (user.rank == 1) {
                            string = myUserListActivity.getString(R.string.other_contacts);
                        }
                        // At position 0 the margin container is hidden; headers further down the
                        // list show it.
                        if (i == 0) {
                            profileViews.bottomContainer.setVisibility(View.GONE);
                        } else {
                            profileViews.bottomContainer.setVisibility(View.VISIBLE);
                        }
                        profileViews.statusText.setText(string);
                        profileViews.topContainer.setVisibility(View.VISIBLE);
                        // Making the header clickable lets it take its own taps.
                        profileViews.topContainer.setClickable(true);
                    } else {
                        // Rows for users that are not hidden hide the header, which removes any
                        // header state left by a recycled row.
                        profileViews.topContainer.setVisibility(View.GONE);
                    }
                }
                return view;
        }
    }

    public MyListAdapter(MyUserListActivity myUserListActivity, Context context, ArrayList arrayList) {
        super(context, 0, arrayList);
        this.mode = 1;
        this.activity = myUserListActivity;
        // Selector 2 sets this filter apart from the country filter's selector 1.
        this.filter = new androidx.cursoradapter.widget.SearchFilter(this, 2);
    }
}
