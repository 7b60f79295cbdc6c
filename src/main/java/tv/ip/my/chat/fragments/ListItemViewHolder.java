/*
 * Holds one list row's views. The constructor looks each view up once, so binding code can reach
 * it through final fields instead of calling findViewById repeatedly. If the inflated layout lacks
 * one of these ids, the matching field is null, so binding code must check any view that a given
 * row layout may omit.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tv.ip.box.R;
import tv.ip.my.util.AppImageView;

public final class ListItemViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
    public final View clickView;
    public final TextView listText;
    public final TextView listSubText;
    public final TextView listCount;
    /**
     * The generic findViewById takes its type from the field, so a view of another class under
     * that id throws ClassCastException when the holder is constructed.
     */
    public final AppImageView listIcon;
    public final AppImageView featuredImage;
    public final ViewGroup header;
    public final ViewGroup footer;
    public final ViewGroup margin;

    public final TextView title;
    public final ImageView newsCircle;
    public final TextView listCat;
    public final ViewGroup categoryRow;
    public final ImageView countIcon;
    public final ImageView countFollowers;
    public final View featuredTopSeparator;

    public ListItemViewHolder(final View itemView)
    {
        super(itemView);
        this.clickView = itemView.findViewById(R.id.click_view);
        this.listText = itemView.findViewById(R.id.listText);
        this.listSubText = itemView.findViewById(R.id.listSubText);
        this.listCount = itemView.findViewById(R.id.listCount);
        this.listIcon = itemView.findViewById(R.id.listIcon);
        this.featuredImage = itemView.findViewById(R.id.featured_image);
        this.header = itemView.findViewById(R.id.header);
        this.footer = itemView.findViewById(R.id.footer);
        final Button btnAllFavorites = (Button) itemView.findViewById(R.id.btn_all_favorites);
        this.margin = itemView.findViewById(R.id.margin);

        this.title = itemView.findViewById(R.id.title);
        this.newsCircle = itemView.findViewById(R.id.news_circle);

        this.listCat = itemView.findViewById(R.id.listCat);
        this.categoryRow = itemView.findViewById(R.id.category_row);

        this.countIcon = itemView.findViewById(R.id.count_icon);
        this.countFollowers = itemView.findViewById(R.id.count_followers);
        this.featuredTopSeparator = itemView.findViewById(R.id.list_featured_top_separator);
    }
}
