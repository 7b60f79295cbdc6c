package tv.ip.my.activities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tv.ip.box.R;
import tv.ip.my.util.AppImageView;

/**
 * One card of the room features list (room_feature_card_row), bound by CardAdapter.
 */
public final class UserViewHolder extends RecyclerView.ViewHolder {
    public final View clickView;
    public final AppImageView image;
    public final TextView nameText;
    public final View progressView;

    public UserViewHolder(View itemView) {
        super(itemView);
        this.clickView = itemView.findViewById(R.id.click_view);
        this.image = itemView.findViewById(R.id.image);
        this.nameText = itemView.findViewById(R.id.listText);
        this.progressView = itemView.findViewById(R.id.progress);
    }
}
