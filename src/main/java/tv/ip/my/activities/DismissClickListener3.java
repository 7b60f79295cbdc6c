/*
 * Dismisses the dialog whose button was clicked. Mode 0 and every other mode behave the same, and
 * the clicked button index is not read.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class DismissClickListener3 implements DialogInterface.OnClickListener
{
	public final int mode;

	public DismissClickListener3(final int mode) {
		this.mode = mode;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		switch (mode) {
			case 0: {
				dialogInterface.dismiss();
				return;
			}
			default: {
				dialogInterface.dismiss();
				return;
			}
		}
	}
}
