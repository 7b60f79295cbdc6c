package tv.ip.my.ytPlayer;

import android.view.View;

public final class LongClickHandler implements View.OnLongClickListener {

	public final YtPlayerFragment host;

	public LongClickHandler(final YtPlayerFragment host) {
		this.host = host;
	}

	@Override
	public final boolean onLongClick(final View view) {
		// Passes -2L to onStreamTap and always consumes the long click.
		host.hostListener.onStreamTap(-2L);
		return true;
	}

}
