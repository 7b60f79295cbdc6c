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
 * Two uses. As the Realm API client, k is the Retrofit RealmApi for the base url and httpClient
 * the OkHttpClient under it. As a cloud-stream callback, k is the screen, b the value it keeps
 * and a the kind: 23 = the start of a recording (b = the recorder state before it), 26 = the
 * removal of a playlist item (b = the item). As the owner of a channel list request (kind 0),
 * k is the ChannelListManager and b the callback told when the list is in.
 */
public final class k implements Callback {
    public final Object k;
    public final Object b;
    public final int a;
    /** The HTTP client of the Realm API (UserSessionApi.resetConnection empties its pool). */
    public final Object httpClient;

    public k(String baseUrl) {
        // Retrofit resolves the relative paths of RealmApi against a base url ending in "/".
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        OkHttpClient client = new OkHttpClient();
        this.httpClient = client;
        this.k = new Retrofit.Builder().baseUrl(url).client(client).addConverterFactory(GsonConverterFactory.create()).build().create(RealmApi.class);
        this.b = null;
        this.a = 0;
    }

    public k(Object owner, Object value, int kind) {
        this.k = owner;
        this.b = value;
        this.a = kind;
        this.httpClient = null;
    }

    /**
     * The server's reply to a channel list request: the manager merges it into its list, keeps a
     * non-empty category list (not a search, not all_cats) as the offline backup, and the callback
     * is told.
     */
    public final void handleResponse(ChannelListRequest request, String text) {
        ChannelListManager manager = (ChannelListManager) this.k;
        if (!ChannelListManager.applyResponse(manager, request, text, false)) {
            ((Callback) this.b).onError(null);
            return;
        }
        ChannelListState state = manager.getState(request.channelKey);
        if (!state.channels.isEmpty() && !"search".equalsIgnoreCase(request.channelKey) && !"all_cats".equalsIgnoreCase(request.channelKey)) {
            String backup = state.toJson();
            ChannelBackupLoader.backups.put(request.channelKey, backup);
            ChatDatabase.instance.setStringSetting("CHANNEL_BKP_KEY_" + request.channelKey, backup);
        }
        ((Callback) this.b).onSuccess(null);
    }

    @Override
    public final void onSuccess(Object result) {
        if (this.a == 26) {
            // The item left the playlist on the server: the list drops it too.
            MyPlaylistActivity activity = (MyPlaylistActivity) this.k;
            activity.runOnUiThread(() -> {
                activity.mediaList.remove(this.b);
                activity.playlistAdapter.notifyDataSetChanged();
            });
        }
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        if (this.a == 23) {
            // The recording did not start: the recorder goes back to its state before it and the
            // sharing buttons come back.
            HostActivity activity = (HostActivity) this.k;
            activity.cloudStreamRecorder.setState((BotState) this.b);
            activity.setSharingButtonsEnabled(true);
        }
    }
}
