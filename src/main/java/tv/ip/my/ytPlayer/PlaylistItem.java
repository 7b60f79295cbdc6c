/*
 * A queue entry that is also listed in the playlist editor, built on MediaSource. The constructor
 * swaps its arguments, so url holds the display name and title holds the compact link: a
 * one-character type marker followed by a video or playlist id. resolveFiles supplies the edit and
 * remove labels. In play, option 1 opens the host YoutubePlaylistFragment's edit view with the
 * full link rebuilt, and option 2 removes the item from that fragment's playlist and list.
 */
package tv.ip.my.ytPlayer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.YoutubePlaylistFragment;
import tv.ip.my.util.MediaSource;

public final class PlaylistItem extends MediaSource {

	public final boolean playlist;

	/**
	 * Offset into this item; PlaylistQueue.restoreState sets it in the same units as
	 * durationSeconds.
	 */
	public int position;

	/**
	 * Sum of the earlier items' durations plus 4 for each of them, set by
	 * PlaylistQueue.restoreState.
	 */
	public long startOffset = 0;

	@Override
	public final void prepare() {}

	/**
	 * Strips the type marker, so title !abc gives abc, and for a playlist item the result is the
	 * playlist id.
	 */
	public final String getVideoId() {
		if (title != null && !title.isEmpty()) {
			return this.title.substring(1);
		} else {
			return "";
		}
	}

	@Override
	public final void play(final Context context, final int option) {
		switch (option) {
			case 1:
				final ItemOwner owner = ChatController.instance.ytPlayer.host;
				if (owner != null) {
					final YoutubePlaylistFragment fragment = (YoutubePlaylistFragment) owner;
					fragment.editVideoView.setVisibility(View.VISIBLE);
					fragment.currentItem = this;
					final TextView urlText = fragment.urlEdit;
					final String link = title;
					// the stored value starts with a one-character type marker that maps to a url prefix
					urlText.setText(link != null && !link.isEmpty()
							? PlaybackManager.getPrefixForType(title.substring(0, 1))
								.concat((playlist
									? title.substring(0, 1).concat("playlist?list=").concat(getVideoId())
									: title).substring(1))
							: "");
					// Shows the display name, which the constructor stored in url.
					fragment.nameEdit.setText(fragment.currentItem.url);
					fragment.saveButton.setEnabled(false);
					fragment.saveButton.setAlpha(0.5F);
				}
				break;
			case 2:
				final ItemOwner owner2 = ChatController.instance.ytPlayer.host;
				if (owner2 != null) {
					final YoutubePlaylistFragment fragment2 = (YoutubePlaylistFragment) owner2;
					// The item leaves both the fragment's PlaylistQueue and its adapter list, and
					// then saveView is shown.
					fragment2.playlist.items.remove(this);
					fragment2.saveView.setVisibility(View.VISIBLE);
					fragment2.mediaList.remove(this);
					fragment2.adapter.notifyDataSetChanged();
				}
				break;
		}
	}

	@Override
	public final String[] resolveFiles(final Context ctx) {
		return new String[] {
			ctx.getString(R.string.edit),
			ctx.getString(R.string.remove)
		};
	}

	public PlaylistItem(final String name, final String url, final boolean playlist) {
		super();

		// Stored crosswise: name goes to url and url goes to title, and getVideoId and
		// PlaylistQueue.toJson read the compact link from title.
		this.url = name;
		this.title = url;
		this.filePath = "";
		this.playlist = playlist;
	}

}
