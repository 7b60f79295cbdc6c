package tv.ip.my.chat.fragments;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the title and icon views of a list item.
 */
public final class ItemViewHolder {
  /** The title text view. */
  public TextView title;
  /** The icon image view. */
  public ImageView icon;
}
