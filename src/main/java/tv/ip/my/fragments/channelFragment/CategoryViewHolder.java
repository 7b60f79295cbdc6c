/*
 * Holds the views of one category row, looked up once when the row is created, plus a layout
 * params object that the adapter adjusts on every bind.
 */
package tv.ip.my.fragments.channelFragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.ip.box.R;

public final class CategoryViewHolder extends RecyclerView.ViewHolder {
    public final TextView categoryName;
    public final ImageView categoryIcon;
    public final LinearLayout categoryButton;
    public final LinearLayout.LayoutParams buttonParams;

    public CategoryViewHolder(View itemView) {
        super(itemView);

        categoryName = itemView.findViewById(R.id.category_name);
        categoryIcon = itemView.findViewById(R.id.category_icon);
        categoryButton = itemView.findViewById(R.id.category_button);
        // These are fresh params with wrap width and full height. Once the adapter sets them, they
        // replace whatever params the button was inflated with, and only the width is changed
        // afterwards.
        buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
    }
}
