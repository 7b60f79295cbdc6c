/*
 * Playlist media entry with a path, file name, type and duration, tied to a playlist screen.
 * resolveFiles gives the rename and remove labels, getFilePath turns mediaType into an "Áudio" or
 * "Vídeo" label, and play carries out action 1 or 2 on MyPlaylistActivity.
 */
package tv.ip.my.model;

import android.content.Context;
import android.widget.TextView;

import tv.ip.box.R;
import tv.ip.my.activities.MyPlaylistActivity;
import tv.ip.my.util.MediaSource;

public final class MediaItem extends MediaSource {

	public int position;
	public String path;
	public String fileName;

	public int mediaType;
	public long duration;

	public TextView label;
	public boolean isSelected;

	@Override
	public final String[] resolveFiles(Context context) {
		return new String[] {
			context.getString(R.string.rename),
			context.getString(R.string.remove),
		};
	}

	@Override
	public final String getFilePath() {
		// Cases 1 and 3 give "Áudio", 2 and 4 give "Vídeo", and any other result gives "".
		switch (androidx.compose.ui.node.IntEnum.ordinal(mediaType)) {
		case 1:	 return "Áudio";
		case 2:	 return "Vídeo";
		case 3: return "Áudio";
		case 4: return "Vídeo";
		}

		return "";
	}

	@Override
	public final void prepare() {

	}

	@Override
	public final void play(Context context, int action) {
		// A null context does nothing.
		if (context == null) {
			return;
		}

		// 1 opens the rename dialog, 2 asks the stream controller to remove the file by title, and
		// other values do nothing.
		switch (action) {
		case 1:
			try {
				// A context that is not MyPlaylistActivity throws ClassCastException, which is
				// caught and printed, so nothing happens.
				MyPlaylistActivity activity = (MyPlaylistActivity)context;

				activity.showRenameDialog(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;


		case 2:
			try {
				MyPlaylistActivity activity = (MyPlaylistActivity)context;

				activity.streamController.removeFile(this.title, new com.google.android.material.appbar.TargetCallback(activity, this, 26));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
