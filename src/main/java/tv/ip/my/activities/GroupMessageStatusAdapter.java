/*
 * Fills the list of per-member delivery states for one group message. Each row shows either the
 * message text with the member nick below it, or the nick alone, plus that member's avatar and a
 * received line. A read line appears only for status 5, and a header with a note appears for
 * deleted entries. Day labels compare startOfDay values against the activity's now and cutoffTime,
 * and tapping a row goes through switchStatus to the activity's profile screen.
 */
package tv.ip.my.activities;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.GroupMessageStatus;
import tv.ip.my.util.AppImageView;

/**
 * Each row shows one GroupMessageStatus. The "today" and "yesterday" labels depend on activity.now and
 * activity.cutoffTime holding startOfDay values.
 */
public final class GroupMessageStatusAdapter extends ArrayAdapter {
    /**
     * Supplies the day boundaries for the today and yesterday labels, the string resources, and
     * openProfile.
     */
    public final MyGroupMessageStatusActivity activity;

    public GroupMessageStatusAdapter(MyGroupMessageStatusActivity activity, Context context, ArrayList objects) {
        // The layout id is 0 because getView inflates its own row layout instead of using the
        // adapter's default.
        super(context, 0, objects);
        this.activity = activity;
    }

    /**
     * A tapped row opens the profile of the member it shows.
     */
    public final void switchStatus(int position) {
        final GroupMessageStatus message = (GroupMessageStatus) getItem(position);
        if (message != null) {
            activity.openProfile(message.nick);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupMessageStatus message = (GroupMessageStatus) getItem(position);
        final ItemViewHolder holder;

        // New rows are inflated once and their child views cached in a holder stored as the tag.
        // Recycled rows reuse that holder, so every field below must be set or hidden on each call
        // to clear values left from the row's previous item.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.group_message_status_list_row, parent, false);
            holder = new ItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.listText);
            holder.subtitle = (TextView) convertView.findViewById(R.id.listSubText);
            holder.duration = (TextView) convertView.findViewById(R.id.txt_received_at);
            holder.date = (TextView) convertView.findViewById(R.id.txt_read_at);
            holder.thumbnail = (AppImageView) convertView.findViewById(R.id.listIcon);
            holder.root = convertView.findViewById(R.id.header);
            holder.status = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // The header is set visible or gone in both branches, so a recycled row cannot keep the
        // note of a deleted entry.
        if (message.deleted) {
            holder.root.setVisibility(View.VISIBLE);
            holder.status.setText(message.note);
        } else {
            holder.root.setVisibility(View.GONE);
        }

        if (message.text != null) {
            holder.title.setText(message.text);
            holder.subtitle.setText(message.nick);
            holder.subtitle.setVisibility(View.VISIBLE);

        } else {
            holder.title.setText(message.nick);
            holder.subtitle.setVisibility(View.GONE);
        }
        holder.thumbnail.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(message.nick)));

        final java.text.DateFormat sdf = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // The date starts as a short locale date of the receive day. It is then replaced by the
        // today label if that day equals now, or by the yesterday label if it equals cutoffTime.
        // Both checks run, so if the two boundaries were equal, yesterday would win.
        String date = sdf.format(new Date(ChatController.startOfDay(message.receivedAt)));
        if (ChatController.startOfDay(message.receivedAt) == this.activity.now) {
            date = this.activity.getResources().getString(R.string.today);
        }
        if (ChatController.startOfDay(message.receivedAt) == this.activity.cutoffTime) {
            date = this.activity.getResources().getString(R.string.yesterday);
        }
        // The 12-hour pattern stays as a fallback if the 24-hour query throws.
        String timeFormat = "hh:mm a";
        try {
            timeFormat = android.text.format.DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "hh:mm a";
        } catch (Exception e) {

        }
        try {
            // With a 24-hour clock, a message received at 14:05 today reads as the received label,
            // then the today label, then ", 14:05". A formatting exception leaves the view's
            // previous text.
            holder.duration.setText(String.format(Locale.getDefault(), "%s %s, %s", this.activity.getString(R.string.received), date, android.text.format.DateFormat.format(timeFormat, message.receivedAt)));
        } catch (Exception e) {

        }
        // The read line starts hidden and is shown only for status 5, which also hides stale read
        // text on recycled rows.
        int timestatus = android.view.View.GONE;
        if (message.status == 5) {

            String dateread = sdf.format(new Date(ChatController.startOfDay(message.readAt)));
            if (ChatController.startOfDay(message.readAt) == this.activity.now) {
                dateread = this.activity.getResources().getString(R.string.today);
            }
            if (ChatController.startOfDay(message.readAt) == this.activity.cutoffTime) {
                dateread = this.activity.getResources().getString(R.string.yesterday);
            }
            try {
                holder.date.setText(String.format(Locale.getDefault(), "%s %s, %s", this.activity.getString(R.string.read), dateread, android.text.format.DateFormat.format(timeFormat, message.readAt)));
            } catch (Exception e) {

            }
            timestatus = View.VISIBLE;
        }

        holder.date.setVisibility(timestatus);
        return convertView;
    }
}
