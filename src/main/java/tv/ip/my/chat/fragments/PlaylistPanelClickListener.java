/*
 * Handles taps on a YouTube playlist editing panel, with the action chosen at construction. Action
 * 0 closes it by popping the back stack. Action 1 opens the editor for a new item. Action 2 copies
 * checkbox options into the playlist and sends it to the current channel. Actions 3 to 6 reveal
 * the save bar, and 7 commits the edited item. Any other action cancels the edit. Actions 7 and
 * the cancel branch both clear the editor fields, post VideoControlRunnable action 0 to the main
 * thread and blank the preview WebView.
 */
package tv.ip.my.chat.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ChatController;
import tv.ip.my.ytPlayer.PlaylistItem;

public final class PlaylistPanelClickListener implements View.OnClickListener {
    public final int action;
    public final YoutubePlaylistFragment owner;

    public PlaylistPanelClickListener(YoutubePlaylistFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                try {
                    // Any exception, such as one from a detached fragment with no activity, is
                    // swallowed.
                    owner.getActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception ignored) {
                }
                return;
            case 1:
                owner.editVideoView.setVisibility(View.VISIBLE);
                // A null current item marks the editor as adding a new entry; save starts disabled
                // and dimmed to half opacity.
                owner.currentItem = null;
                owner.saveButton.setEnabled(false);
                owner.saveButton.setAlpha(0.5f);
                return;
            case 2: {
                // Four checkbox states are copied into playlist flags in this fixed pairing.
                owner.playlist.shuffle = owner.autoPlayCheck.isChecked();
                owner.playlist.repeatAll = owner.showControlsCheck.isChecked();
                owner.playlist.resumeSeek = owner.tvModeCheck.isChecked();
                owner.playlist.repeatOne = owner.loopCheck.isChecked();
                String playlistJson = owner.playlist.toJson();
                // merge the "wf" part of the current player config with the "yt" part of the playlist
                JSONObject config = new JSONObject();
                try {
                    // The player config comes from a static field; if it is null, unparsable or
                    // lacks "wf", that part is skipped.
                    String playerConfig = androidx.emoji2.text.StateHolder.focusedUsers;
                    if (playerConfig != null) {
                        config.put("wf", new JSONObject(playerConfig).getJSONObject("wf"));
                    }
                } catch (Exception ignored) {
                }
                // A null playlist JSON leaves "yt" out.
                if (playlistJson != null) {
                    try {
                        config.put("yt", new JSONObject(playlistJson).getJSONObject("yt"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
                // The merged object replaces the playlist JSON only if it got a key; if both
                // parses failed, the raw playlist JSON is sent unchanged.
                if (config.has("yt") || config.has("wf")) {
                    playlistJson = config.toString();
                }
                String command;
                String payload = "";
                // No JSON sends "-C" with an empty payload; otherwise "+C" carries the JSON.
                if (playlistJson == null) {
                    command = "-C";
                } else {
                    command = "+C";
                    payload = playlistJson;
                }
                ChatController controller = ChatController.instance;
                controller.sendChannelCommand(command, controller.currentChannel, payload);
                owner.saveView.setVisibility(View.GONE);
                return;
            }
            // Actions 3 to 6 each only show the save bar.
            case 3:
                owner.saveView.setVisibility(View.VISIBLE);
                return;
            case 4:
                owner.saveView.setVisibility(View.VISIBLE);
                return;
            case 5:
                owner.saveView.setVisibility(View.VISIBLE);
                return;
            case 6:
                owner.saveView.setVisibility(View.VISIBLE);
                return;
            case 7:
                PlaylistItem currentItem = owner.currentItem;
                // A commit needs both a non-empty video id and a non-empty URL; otherwise the tap
                // does nothing and the editor stays open.
                if (currentItem != null && !currentItem.getVideoId().isEmpty() && !owner.currentItem.url.isEmpty()) {
                    // An existing item is removed and reinserted at its old index, keeping its
                    // position; a new item (index -1) is appended. For example, editing the item
                    // at index 2 leaves it at index 2.
                    int videoIndex = owner.playlist.items.indexOf(owner.currentItem);
                    owner.playlist.items.remove(owner.currentItem);
                    if (videoIndex < 0) {
                        owner.playlist.items.add(owner.currentItem);
                    } else {
                        owner.playlist.items.add(videoIndex, owner.currentItem);
                    }
                    // mediaList reuses the index found in playlist.items, so the two lists need to
                    // keep the same order.
                    owner.mediaList.remove(owner.currentItem);
                    if (videoIndex < 0) {
                        owner.mediaList.add(owner.currentItem);
                    } else {
                        owner.mediaList.add(videoIndex, owner.currentItem);
                    }
                    owner.currentItem = null;
                    owner.editVideoView.setVisibility(View.GONE);
                    owner.saveView.setVisibility(View.VISIBLE);
                    owner.adapter.notifyDataSetChanged();
                    owner.urlEdit.setText("");
                    owner.nameEdit.setText("");
                    new Handler(Looper.getMainLooper()).post(new VideoControlRunnable(owner, 0));
                    owner.webView.stopLoading();
                    // Loading an empty HTML page clears the preview left from the edited video.
                    owner.webView.loadDataWithBaseURL("", "<html></html>", "text/html", "UTF-8", "");
                    return;
                }
                return;
            default:
                owner.currentItem = null;
                owner.urlEdit.setText("");
                owner.nameEdit.setText("");
                owner.editVideoView.setVisibility(View.GONE);
                new Handler(Looper.getMainLooper()).post(new VideoControlRunnable(owner, 0));
                owner.webView.stopLoading();
                owner.webView.loadDataWithBaseURL("", "<html></html>", "text/html", "UTF-8", "");
                return;
        }
    }
}
