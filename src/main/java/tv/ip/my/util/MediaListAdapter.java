/*
 * Adapter for the reorderable media list. Its rows come from DynamicListView.getMediaList rather
 * than the list given to ArrayAdapter. Each row inflates playlist_list_row once and keeps its
 * views in a ListRowHolder tag. The rows show the title, an optional file path, a formatted
 * duration and an options button bound to that row's source.
 */
package tv.ip.my.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.ytPlayer.PlaylistItem;

public final class MediaListAdapter extends ArrayAdapter {
    public final Context context;
    public final LayoutInflater inflater;
    public final int rowLayout;

    public final DynamicListView listView;

    /**
     * The objects list goes to ArrayAdapter, whose getCount uses it, while getItem, getItemId and
     * getView read the DynamicListView's list. The two lists need to stay the same size, because
     * positions past the media list give null or -1.
     */
    public MediaListAdapter(Context context, ArrayList objects, DynamicListView listView) {
        super(context, R.layout.playlist_list_row, objects);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.rowLayout = R.layout.playlist_list_row;

        this.listView = listView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from title hash codes, which can repeat and change when titles change, so they
        // are not reported as stable.
        return false;
    }

    @Override
    public Object getItem(int position) {
        if (position >= 0 && position < listView.getMediaList().size()) {
            return listView.getMediaList().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (position >= 0 && position < listView.getMediaList().size()) {
            // ReorderPreDrawListener uses this id to find a row's view. Two items with the same
            // title share an id.
            return listView.getMediaList().get(position).title.hashCode();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListRowHolder holder;
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(rowLayout, null);
            holder = new ListRowHolder();
            holder.titleView = rowView.findViewById(R.id.listText);
            holder.subtitleView = rowView.findViewById(R.id.listSubText);
            holder.infoView = rowView.findViewById(R.id.txt_info);
            AppImageView iconView = rowView.findViewById(R.id.listIcon);
            holder.optionsButton = rowView.findViewById(R.id.btn_options);

            rowView.setTag(holder);
        } else {
            holder = (ListRowHolder) rowView.getTag();
        }

        // When the position is out of range the row comes back unbound and keeps whatever a
        // recycled view last showed.
        MediaSource source = null;
        if (position >= 0 && position < listView.getMediaList().size()) {
            source = listView.getMediaList().get(position);
        }
        if (source != null) {
            // A PlaylistItem keeps its name in url and its link in title; other sources keep the
            // name in title.
            holder.titleView.setText(source instanceof PlaylistItem ? source.url : source.title);
            // Made visible first because a recycled row may still be hidden from an earlier item
            // with no path.
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(source.getFilePath());
            if (source.getFilePath() == null || source.getFilePath().isEmpty()) {
                holder.subtitleView.setVisibility(View.GONE);
            }

            if (source.durationSeconds == 0) {
                holder.infoView.setVisibility(View.GONE);
            } else {
                holder.infoView.setVisibility(View.VISIBLE);
                if (source.durationSeconds >= 3600) {
                    // Each field subtracts the larger units. For 3725 s: hours 1, minutes 62 - 60
                    // = 2, seconds 3725 - 3720 = 5, giving "1:02:05".
                    holder.infoView.setText(String.format("%d:%02d:%02d", TimeUnit.SECONDS.toHours(source.durationSeconds), TimeUnit.SECONDS.toMinutes(source.durationSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(source.durationSeconds)), TimeUnit.SECONDS.toSeconds(source.durationSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(source.durationSeconds))));
                } else {
                    // Under an hour the hour term is 0. For 125 s: minutes 2, seconds 125 - 120 =
                    // 5, giving "2:05".
                    holder.infoView.setText(String.format("%d:%02d", TimeUnit.SECONDS.toMinutes(source.durationSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(source.durationSeconds)), TimeUnit.SECONDS.toSeconds(source.durationSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(source.durationSeconds))));
                }
            }
            source.prepare();

            // A focusable child inside a ListView row would block clicks on the row itself.
            holder.optionsButton.setFocusable(false);
            // The listener is replaced on each bind so a recycled button acts on this row's
            // current source.
            holder.optionsButton.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 18, source));
        }

        return rowView;
    }
}
