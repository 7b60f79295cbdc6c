/*
 * Backs a reorderable media list whose rows show ClsMedia entries, reading each item by position
 * from the DynamicListView's media list rather than from the list handed to the ArrayAdapter
 * constructor. getItem and getItemId check the position against that list. getView inflates a row
 * or recycles one, caches its child views in a ViewHolder tag, and fills in the title, a type
 * label, a formatted duration and an options button. The options popup passes rename and remove
 * requests to the hosting MyPlaylistActivity, so the adapter's context is expected to be that
 * activity.
 */
package tv.ip.my.util;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import tv.ip.my.R;
import tv.ip.my.activities.MyPlaylistActivity;
import tv.ip.my.model.ClsMedia;

public class StableArrayAdapter extends ArrayAdapter<ClsMedia> {
    /**
     * Returned by getItemId for any position outside the media list.
     */
    final int INVALID_ID = -1;
    private int mLayout;
    private LayoutInflater mInflater;
    /**
     * Source of the items: every position lookup goes through its getMediaList, so that list must
     * match what the list view draws.
     */
    private DynamicListView mListView;

    public StableArrayAdapter(Context context, int textViewResourceId, List<ClsMedia> objects, DynamicListView listView) {
        super(context, textViewResourceId, objects);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same resource id that was passed to the ArrayAdapter constructor; getView inflates it
        // for each new row.
        mLayout = textViewResourceId;
        mListView = listView;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the hash of the media's own id, so a row keeps its id when its item
        // moves to another position.
        if (position >= 0 && position < mListView.getMediaList().size()) {
            ClsMedia item = mListView.getMediaList().get(position);
            return item.getId().hashCode();
        }
        return INVALID_ID;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids are reported only below API level 20 (KITKAT_WATCH); on newer platforms this
        // returns false.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }

    @Override
    public ClsMedia getItem(int position) {
        // Returns null for an out-of-range position instead of throwing, and getView checks for
        // that null before filling the row.
        if (position >= 0 && position < mListView.getMediaList().size()) {
            return mListView.getMediaList().get(position);
        }
        return null;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById; it is stored as the
     * row's tag.
     */
    static class ViewHolder {
        TextView title;
        TextView subtitle;
        TextView duration;
        SimpleDraweeView handle;
        ImageButton btnOptions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            rowView = mInflater.inflate(mLayout, null);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.listText);
            viewHolder.subtitle = (TextView) rowView.findViewById(R.id.listSubText);
            viewHolder.duration = (TextView) rowView.findViewById(R.id.txt_info);
            viewHolder.handle = (SimpleDraweeView) rowView.findViewById(R.id.listIcon);
            viewHolder.btnOptions = (ImageButton) rowView.findViewById(R.id.btn_options);

            rowView.setTag(viewHolder);
        }

        // A recycled convertView already carries the holder set when it was first inflated.
        final ViewHolder holder = (ViewHolder) rowView.getTag();
        final ClsMedia m = getItem(position);

        if (m != null) {
            // fill data
            holder.title.setText(m.getTitle());
            // Audio and video types, recorded or uploaded, get a label; any other type leaves the
            // label empty.
            String subtitle = "";
            switch (m.getType()) {
                case RECORDERED_AUDIO:
                case UPLOADED_AUDIO:
                    subtitle = "Áudio";
                    break;

                case RECORDERED_VIDEO:
                case UPLOADED_VIDEO:
                    subtitle = "Vídeo";
                    break;

                default:
                    break;
            }
            // Made visible first because a recycled row may still be GONE from an earlier item
            // that had no label.
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subtitle);

            if (subtitle.isEmpty()) {
                holder.subtitle.setVisibility(View.GONE);
            }

            // At one hour or more the format is h:mm:ss. For example, 3725 seconds gives 1 hour,
            // 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as 1:02:05.
            if (m.getDuration() >= 3600) {
                holder.duration.setText(String.format("%d:%02d:%02d",
                        TimeUnit.SECONDS.toHours(m.getDuration()),
                        TimeUnit.SECONDS.toMinutes(m.getDuration()) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(m.getDuration())),
                        TimeUnit.SECONDS.toSeconds(m.getDuration()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(m.getDuration()))));


            } else {
                // Below one hour the hour term is zero, so 125 seconds gives 2 minutes and 125 -
                // 120 = 5 seconds, shown as 2:05.
                holder.duration.setText(String.format("%d:%02d",
                        TimeUnit.SECONDS.toMinutes(m.getDuration()) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(m.getDuration())),
                        TimeUnit.SECONDS.toSeconds(m.getDuration()) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(m.getDuration()))));
            }

            // Keeps the button from taking focus so the row itself still receives list item
            // clicks.
            holder.btnOptions.setFocusable(false);
            holder.btnOptions.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //creating a popup menu
                    PopupMenu popup = new PopupMenu(getContext(), v);
                    //adding click listener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // The ids match the menu entries added below: 1 renames and 2 removes.
                            // A failed cast or a failing call is printed and ignored.
                            switch (item.getItemId()) {
                                case 1:
                                    try {
                                        ((MyPlaylistActivity) getContext()).renameMedia(m);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    try {
                                        ((MyPlaylistActivity) getContext()).removeMedia(m);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                            return false;
                        }
                    });

                    // Both entries share group 0 and order 1, and their ids drive the switch
                    // above.
                    popup.getMenu().add(0, 1, 1, "Renomear");
                    popup.getMenu().add(0, 2, 1, "Remover");

                    popup.show();
                }
            });
        }

        return rowView;
    }

}
