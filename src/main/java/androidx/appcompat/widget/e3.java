package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import tv.ip.my.activities.CountryItem;
import tv.ip.my.activities.MyCountryListActivity;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.ChannelPeriodFragment;
import tv.ip.my.chat.fragments.NameTimestampHolder;

/**
 * Item click listener of a list; the kind in a picks the screen in b. Kinds without a case here
 * (2, 5, 6, 7, 9, 10, 11) do nothing on a click.
 */
public final class e3 implements AdapterView.OnItemClickListener {
    public final int a;
    public final Object b;

    public e3(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (this.a) {
            case 3:
                // The picked country goes back to the caller.
                ((MyCountryListActivity) this.b).finishWithCountry((CountryItem) parent.getItemAtPosition(position));
                return;
            case 8:
                AudienceListFragment.onItemClicked((AudienceListFragment) this.b, position, false, false);
                return;
            case 12: {
                // One period is enabled at a time: the clicked one becomes the selection.
                ChannelPeriodFragment fragment = (ChannelPeriodFragment) this.b;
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
