/*
 * Holds the title, subtitle and image views of one list row, so they are looked up once.
 */
package tv.ip.my.activities;

import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class ItemViewHolder2 {
	public TextView titleView;

	public TextView subtitleView;

	public AppImageView imageView;
}
