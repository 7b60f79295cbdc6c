package com.google.android.material.appbar;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.MyPlaylistActivity;
import tv.ip.my.channelLists.ChannelBackupLoader;
import tv.ip.my.channelLists.ChannelListManager;
import tv.ip.my.channelLists.ChannelListRequest;
import tv.ip.my.channelLists.ChannelListState;
import tv.ip.my.cloudStream.BotState;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.database.ChatDatabase;
import tv.ip.realmssdk.api.RealmApi;

/**
 * Two uses. As the Realm API client, target is the Retrofit RealmApi for the base url and
 * httpClient the OkHttpClient under it. As a cloud-stream callback, target is the screen, value
 * the value it keeps and kind: 23 = the start of a recording (value = the recorder state before
 * it), 26 = the removal of a playlist item (value = the item). As the owner of a channel list
 * request (kind 0), target is the ChannelListManager and value the callback told when the list
 * is in.
 */
public final class TargetCallback implements Callback {
    public final Object target;
    public final Object value;
    public final int kind;
    /** The HTTP client of the Realm API (UserSessionApi.resetConnection empties its pool). */
    public final Object httpClient;

    public TargetCallback(String baseUrl) {
        // Retrofit resolves the relative paths of RealmApi against a base url ending in "/".
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        OkHttpClient client = new OkHttpClient();
        this.httpClient = client;
        this.target = new Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create()).build().create(RealmApi.class);
        this.value = null;
        this.kind = 0;
    }

    public TargetCallback(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
        this.httpClient = null;
    }

    /**
     * The server's reply to a channel list request: the manager merges it into its list, keeps a
     * non-empty category list (not a search, not all_cats) as the offline backup, and the callback
     * is told.
     */
    public final void handleResponse(ChannelListRequest request, String text) {
        ChannelListManager manager = (ChannelListManager) this.target;
        if (!ChannelListManager.applyResponse(manager, request, text, false)) {
            ((Callback) this.value).onError(null);
            return;
        }
        ChannelListState state = manager.getState(request.channelKey);
        if (!state.channels.isEmpty() && !"search".equalsIgnoreCase(request.channelKey) && !"all_cats".equalsIgnoreCase(request.channelKey)) {
            String backup = state.toJson();
            ChannelBackupLoader.backups.put(request.channelKey, backup);
            ChatDatabase.instance.setStringSetting("CHANNEL_BKP_KEY_" + request.channelKey, backup);
        }
        ((Callback) this.value).onSuccess(null);
    }

    @Override
    public final void onSuccess(Object result) {
        if (this.kind == 26) {
            // The item left the playlist on the server: the list drops it too.
            MyPlaylistActivity activity = (MyPlaylistActivity) this.target;
            activity.runOnUiThread(() -> {
                activity.mediaList.remove(this.value);
                activity.playlistAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        if (this.kind == 23) {
            // The recording did not start: the recorder goes back to its state before it and the
            // sharing buttons come back.
            HostActivity activity = (HostActivity) this.target;
            activity.cloudStreamRecorder.setState((BotState) this.value);
            activity.setSharingButtonsEnabled(true);
        }
    }
}
