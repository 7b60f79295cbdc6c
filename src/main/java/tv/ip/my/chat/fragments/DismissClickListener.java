/*
 * A dialog button listener that dismisses the dialog for any id, because case 0 and default share
 * one branch.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	public final int id;

	public DismissClickListener(final int id) {
		this.id = id;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (id) {
		case 0:
		default:
			dialog.dismiss();
			break;
		}
	}
}
