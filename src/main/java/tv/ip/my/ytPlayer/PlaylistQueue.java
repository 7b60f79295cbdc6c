/*
 * Keeps an ordered list of PlaylistItem entries and the playback flags, and saves or restores them
 * as JSON in the form {"yt":{"v":[{n,u,d}...],"f":flags}}, which may also carry t, o and i.
 * restoreState rebuilds the items on a timeline where each item takes its duration plus 4. With
 * resumeSeek set, it maps the uptime passed since t onto that timeline to choose index and the
 * current position. index selects currentItem, and PlaybackManager moves it forward or resets it.
 */
package tv.ip.my.ytPlayer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ChatController;

public final class PlaylistQueue {

	public ArrayList items = new ArrayList();

	/**
	 * Timeline values use the units of durationSeconds; elapsed is ChatController uptime divided
	 * by 1000, minus the saved t.
	 */
	public long totalDuration = 0, savedTime = 0, elapsed = 0, savedOffset = 0;

	/**
	 * index is not bounded here; currentItem returns null once it passes the end.
	 */
	public int index, savedIndex = 0;

	public boolean shuffle = false, repeatOne = false, repeatAll = false, resumeSeek = false;

	/**
	 * Playlist items are written as marker, playlist?list= and id, and other items as their
	 * compact title; the result is null for an empty queue or a JSON failure.
	 */
	public final String toJson() {
		try {
			final JSONArray items1 = new JSONArray();
			for (final PlaylistItem item : (ArrayList<PlaylistItem>) this.items) {
				try {
					final JSONObject items1o = new JSONObject();
					items1o.put("n", item.url);
					items1o.put("u", item.playlist
									? item.title.substring(0, 1).concat("playlist?list=").concat(item.getVideoId())
									: item.title);
					items1o.put("d", item.durationSeconds);
					items1.put(items1o);
				} catch (final JSONException e) {
					e.printStackTrace();
				}
			}
			if (items1.length() == 0) {
				return null;
			}
			final JSONObject jRoot = new JSONObject();
			jRoot.put("v", items1);
			// Flag bits are 1 repeatOne, 2 shuffle, 4 repeatAll and 8 resumeSeek; for example,
			// shuffle with resumeSeek gives 10.
			long intFlags = 0;
			if (this.repeatOne) {
				intFlags |= 1;
			}
			if (this.shuffle) {
				intFlags |= 2;
			}
			if (this.repeatAll) {
				intFlags |= 4;
			}
			if (this.resumeSeek) {
				intFlags |= 8;
			}
			// No t, o or i keys are written, so restoring this output sets savedTime, savedOffset
			// and savedIndex to 0.
			jRoot.put("f", intFlags);

			final JSONObject root = new JSONObject();
			root.put("yt", jRoot);

			return root.toString();
		} catch (final JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final PlaylistItem currentItem() {
		return this.items.size() > this.index ? (PlaylistItem) this.items.get(this.index) : null;
	}

	/**
	 * Unparsable JSON or a missing yt object returns before any field changes.
	 */
	public final void restoreState(final String json) {
		JSONObject jRoot = null;
		try {
			jRoot = new JSONObject(json);
		} catch (final JSONException e1) {
			e1.printStackTrace();
		}
		if (jRoot == null) {
			return;
		}

		final JSONObject yt = jRoot.optJSONObject("yt");

		if (yt == null) {
			return;
		}

		final long intFlags = yt.optLong("f");

		this.repeatOne = ((intFlags & 1) != 0);
		this.shuffle = ((intFlags & 2) != 0);
		this.repeatAll = ((intFlags & 4) != 0);
		this.resumeSeek = ((intFlags & 8) != 0);
		this.savedTime = yt.optLong("t", 0);
		this.savedOffset = yt.optLong("o", 0);
		this.savedIndex = yt.optInt("i", 0);

		this.elapsed = (ChatController.instance.getUptime() / 1000) - savedTime;

		final JSONArray items1 = yt.optJSONArray("v");

		this.totalDuration = 0;
		this.items.clear();

		if (items1 != null) {
			for (int i = 0; i < items1.length(); i++) {
				final JSONObject item = items1.optJSONObject(i);
				if (item != null) {
					String fullUrl = item.optString("u", "");
					// Entries without a u value are skipped and take no time on the timeline.
					if (fullUrl.isEmpty()) {
						continue;
					}
					String idPart;
					String typePart;
					if (!PlaybackManager.isYoutubeUrl(fullUrl)) {
						// stored in short form: a type marker followed by the rest of the url
						typePart = fullUrl.substring(0, 1);
						idPart = fullUrl.substring(1);
						fullUrl = PlaybackManager.getPrefixForType(typePart).concat(idPart);
					} else {
						typePart = PlaybackManager.getUrlType(fullUrl);
					}

					final boolean playlist = PlaybackManager.hasPlaylist(fullUrl);
					final String id = playlist
						? PlaybackManager.getPlaylistId(fullUrl)
						: PlaybackManager.getVideoId(fullUrl);

					// An entry whose type or id cannot be resolved ends the whole restore: later
					// entries are not added, and the wrapping, index and seek steps below do not
					// run.
					if (id.isEmpty() || typePart.isEmpty()) {
						return;
					}

					// The item keeps the compact form, marker plus id such as !abc, with the
					// display name from n.
					final PlaylistItem item1 = new PlaylistItem(
						item.optString("n"), typePart.concat(id), playlist);
					item1.durationSeconds = item.optInt("d", 0);
					item1.startOffset = this.totalDuration;

					// Durations 100 and 50 give start offsets 0 and 104 and a total of 158.
					this.totalDuration = item1.startOffset + (item1.durationSeconds + 4);

					this.items.add(item1);
				}
			}
		}

		// With a total of 158, an elapsed value of 400 wraps to 84; a value equal to the total is
		// left as is.
		if (this.totalDuration > 0 && this.elapsed > this.totalDuration) {
			this.elapsed = this.elapsed % this.totalDuration;
		}

		// Taken from i, or 0 when i is absent, without a range check.
		this.index = this.savedIndex;

		if (this.savedOffset != 0 && this.currentItem() != null) {
			this.currentItem().position = (int) this.savedOffset;
		}

		// The target is the saved item's startOffset (used only when index > 0), plus o, plus
		// elapsed, wrapped by the total. For example, with offsets 0 and 104, index 1, o 10 and
		// elapsed 84, the sum 198 wraps to 40, which picks item 0 at position 40.
		if (this.resumeSeek && this.resumeSeek && this.items != null && !this.items.isEmpty()) {
			long sec = this.index > 0 && this.currentItem() != null ? this.currentItem().startOffset : 0;
			sec += this.savedOffset;
			this.elapsed = (sec += this.elapsed);

			if (this.elapsed > this.totalDuration) {
				this.elapsed = this.elapsed % this.totalDuration;
			}

			PlaylistItem startItem = null;
			for (int i = 0; i < this.items.size(); i++) {
				final PlaylistItem item = (PlaylistItem) this.items.get(i);
				if (item.startOffset + item.durationSeconds > this.elapsed) {
					startItem = item;
					index = i;
					break;
				}
			}

			// When no item ends after the target, for example a target in the last item's trailing
			// 4 units, index and position keep their saved values.
			if (startItem != null) {
				final int newPosition = (int) (this.elapsed - startItem.startOffset);

				if (this.currentItem() != null) {
					this.currentItem().position = newPosition;
				}

			}
		}
	}

	/**
	 * An unparsable JSON string leaves the new queue empty, because restoreState returns early.
	 */
	public PlaylistQueue(final String json) {
		this.restoreState(json);
	}

}
