/*
 * Holds one row's title text and icon image; both stay null until assigned.
 */
package tv.ip.my.activities;

import android.widget.ImageView;
import android.widget.TextView;

public final class ProfileViewHolder
{
	public TextView title;
	public ImageView icon;
}
