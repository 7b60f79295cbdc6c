/*
 * Binds a list of ChannelCategory items to RecyclerView rows, each with a localized name and an
 * icon. A row is hidden unless its category is primary with non-zero priority. Tapping the
 * category with id "more" sends the local broadcast OPEN_CHANNEL_CATEGORY_FILTER_ACTIVITY. Tapping
 * any other category asks AppController to load the home channel list for that id and rebinds all
 * rows. AppController's selected id decides which row gets the accent color and an "_on" icon; the
 * rest get grey and "_off". A missing icon falls back to a placeholder and demotes the category
 * from primary, so it stays hidden.
 */
package tv.ip.my.fragments.channelFragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.chatAttachments.ChannelCategory;

public class ChannelCategoryAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's list is kept by reference, and binding can flip a category's primary flag in
     * place.
     */
    private List<ChannelCategory> categories;

    public ChannelCategoryAdapter(Context context, List<ChannelCategory> categories) {
        this.context = context;
        this.categories = categories;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.channel_category_recycler_item, parent, false);
        return new ChannelCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ChannelCategoryViewHolder
        // instances.
        ChannelCategoryViewHolder categoryViewHolder = ((ChannelCategoryViewHolder) holder);

        ChannelCategory category = categories.get(position);

        // Visibility is reset on every bind because holders are recycled; a width-0 holder reused
        // for a visible category would otherwise stay hidden.
        if (category.isPrimary() && category.getPriority() != 0) {
            categoryViewHolder.show();
        } else {
            categoryViewHolder.hide();
        }

        categoryViewHolder.name.setText(category.getLocalizedName(context));

        categoryViewHolder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is compared ignoring case, so "MORE" also opens the filter screen instead
                // of loading a list.
                if (category.getId().equalsIgnoreCase("more")) {
                    Intent broadcast = new Intent("OPEN_CHANNEL_CATEGORY_FILTER_ACTIVITY");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
                } else {
                    AppController.getInstance().loadChannelListHome("", category.getId());
                    // Rebinds every row so color and icon are recomputed against AppController's
                    // selected category id.
                    notifyDataSetChanged();
                }
            }
        });

        // Cleared first so a recycled holder does not keep the previous category's icon when
        // getIconId() is null.
        categoryViewHolder.icon.setImageDrawable(null);

        // selected category uses the accent color and the "_on" icon
        if (category.getId().equalsIgnoreCase(AppController.getInstance().getSelectedChannelCategoryId())) {
            categoryViewHolder.name.setTextColor(AppController.getColor(context, R.color.accentColor));

            if (category.getIconId() != null) {
                try {
                    // Builds a drawable name such as ic_sports_on for icon id "sports"; if none
                    // exists getIdentifier returns 0, and getDrawable with 0 throws the
                    // NotFoundException caught below.
                    int resostadoID = context.getResources().getIdentifier(
                            context.getPackageName() + ":drawable/ic_" + category.getIconId() + "_on", null, null);
                    categoryViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, resostadoID));
                } catch (Resources.NotFoundException e) {
                    categoryViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.category_missing_icon));
                    // Marking the category non-primary makes the check above hide it on later
                    // binds too, not just on this one.
                    category.setPrimary(false);
                    categoryViewHolder.hide();
                }
            }
        } else {
            // Unselected rows use grey text and look up the matching "_off" drawable, with the
            // same fallback.
            categoryViewHolder.name.setTextColor(AppController.getColor(context, R.color.grey));

            if (category.getIconId() != null) {
                try {
                    int resostadoID = context.getResources().getIdentifier(
                            context.getPackageName() + ":drawable/ic_" + category.getIconId() + "_off", null, null);
                    categoryViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, resostadoID));
                } catch (Resources.NotFoundException e) {
                    categoryViewHolder.icon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.category_missing_icon));
                    category.setPrimary(false);
                    categoryViewHolder.hide();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
