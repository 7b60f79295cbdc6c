/*
 * On click, passes target to HostActivity.onNewChannelMessage with false as the second argument.
 * Mode 0 and every other mode do exactly the same.
 */
package tv.ip.my.activities;

import android.view.View;

public final class ReloadClickListener implements View.OnClickListener
{
	public final int mode;
	public final HostActivity owner;
	public final String target;

	public ReloadClickListener(final HostActivity owner, final String target, final int mode) {
		this.mode = mode;
		this.owner = owner;
		this.target = target;
	}

	@Override
	public final void onClick(final View view) {
		switch (mode) {
			case 0: {
				this.owner.onNewChannelMessage(this.target, false);
				return;
			}
			default: {
				this.owner.onNewChannelMessage(this.target, false);
				return;
			}
		}
	}
}
