/*
 * Holds references to one room card's views: the card, its text fields, the banner image and the
 * selection overlay.
 */
package tv.ip.my.metaverse;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import tv.ip.my.util.AppImageView;

public final class MetaverseViewHolder {

    public CardView card;
    public TextView nameView;
    public TextView descriptionView;
    public TextView channelView;
    public TextView statusView;
    public AppImageView bannerView;
    public View selectedOverlay;

}
