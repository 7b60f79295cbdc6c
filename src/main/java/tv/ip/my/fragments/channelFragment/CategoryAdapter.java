/*
 * Shows one row per attachment category, each row a button whose width, label colour and icon
 * depend on the category and on the controller's currently selected category. Tapping a row passes
 * that category to the shared ChatController and rebinds every row. The icon is looked up by name
 * at bind time. When that lookup fails, the row shows a placeholder and the category is marked
 * unselected, so its button stays collapsed on later binds. The caller must set categories and
 * context before the list is shown, since the item count and every bind read them.
 */
package tv.ip.my.fragments.channelFragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.chatAttachments.AttachmentCategory;

public final class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Backing rows in display order; a bind writes back to an item's selected flag when its icon
     * cannot be found.
     */
    public List<AttachmentCategory> categories;
    public Context context;

    @Override
    public final int getItemCount() {
        return categories.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.channel_category_recycler_item, v, false);

        return new CategoryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int iRecyclerPosition) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        AttachmentCategory category = categories.get(iRecyclerPosition);

        // Only a selected category with non-zero priority gets a visible button, and any other
        // gets width 0, which collapses it. The holder's params object is changed in place and set
        // again so the view picks up the new width.
        if (category.selected && category.priority != 0) {
            categoryViewHolder.buttonParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            categoryViewHolder.categoryButton.setLayoutParams(categoryViewHolder.buttonParams);
        } else {
            categoryViewHolder.buttonParams.width = 0;
            categoryViewHolder.categoryButton.setLayoutParams(categoryViewHolder.buttonParams);
        }

        categoryViewHolder.categoryName.setText(category.getDisplayName(context));
        categoryViewHolder.categoryButton.setOnClickListener(v -> {
            ChatController.instance.setAttachmentMode(category);
            // every row is bound again, so the highlight follows the selected category
            notifyDataSetChanged();
        });

        // Compared with the selected category case-insensitively. The matching row gets the accent
        // colour and the "_on" icon, and every other row gets the "_off" icon.
        if (category.key.equalsIgnoreCase(ChatController.instance.currentCategory)) {
            categoryViewHolder.categoryName.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.accentColor));

            // Without a title there is no icon name to build, so the bind ends here and the icon
            // view keeps whatever drawable it already had.
            if (category.title == null) return;

            try {
                String resName = category.title + "_on";
                // getIdentifier returns 0 when no drawable has this name, and getDrawable then
                // throws NotFoundException, which lands in the catch below. For example, title
                // "photo" looks up ic_photo_on.
                int resID = context.getResources().getIdentifier(context.getPackageName() + ":drawable/ic_" + resName, null, null);
                categoryViewHolder.categoryIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, resID));
                // The icon was found, so the bind leaves here and the collapse step at the end is
                // skipped.
                return;
            } catch (Resources.NotFoundException e) {
                // After the placeholder is set, control falls through past the if/else to the
                // collapse step.
                categoryViewHolder.categoryIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.category_missing_icon));
            }
        } else {
            categoryViewHolder.categoryName.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.textColor));

            if (category.title == null) return;

            try {
                String resName = category.title + "_off";
                int resID = context.getResources().getIdentifier(context.getPackageName() + ":drawable/ic_" + resName, null, null);
                categoryViewHolder.categoryIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, resID));
                return;
            } catch (Resources.NotFoundException e) {
                categoryViewHolder.categoryIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.category_missing_icon));
            }
        }

        // The category icon is missing: deselect and collapse the button
        category.selected = false;
        // Because selected was cleared on the model object itself, later binds of this category
        // also start from width 0.
        categoryViewHolder.buttonParams.width = 0;
        categoryViewHolder.categoryButton.setLayoutParams(categoryViewHolder.buttonParams);
    }
}
