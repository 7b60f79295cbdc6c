package tv.ip.my.fragments.channelFragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tv.ip.my.R;

/**
 * Holds the name, icon and clickable container of one category row. Hides or shows the row by
 * setting the container's width to 0 or WRAP_CONTENT, through one LayoutParams instance per holder
 * with MATCH_PARENT height.
 */
public class ChannelCategoryViewHolder extends RecyclerView.ViewHolder {
    final TextView name;
    final ImageView icon;
    final LinearLayout button;
    /**
     * Created once and applied on every hide or show, replacing the layout params the container
     * was inflated with.
     */
    final LinearLayout.LayoutParams params;

    public ChannelCategoryViewHolder(@NonNull View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.category_name);
        icon = itemView.findViewById(R.id.category_icon);
        button = itemView.findViewById(R.id.category_button);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void hide() {
        // Zero width collapses the row without removing it from the adapter, so item positions
        // stay unchanged.
        params.width = 0;
        button.setLayoutParams(params);
    }

    public void show() {
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        button.setLayoutParams(params);
    }
}
