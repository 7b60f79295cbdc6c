/*
 * Keeps one channel list per category and merges JSON channel responses into it in rank order.
 * requestChannels either answers at once from a stored backup, or it hands the request to the
 * controller, records it by id, schedules the refresh task a second later and shows any backup as
 * a placeholder meanwhile. applyResponse parses the cards and replaces the matching rank range of
 * the category's list, found by the binary search in findChannelPosition. States are created on
 * first use by getState. The constructor leaves handler, controller and refreshRunnable null, so
 * they must be assigned before requestChannels runs.
 */
package tv.ip.my.channelLists;

import android.os.Handler;

import androidx.collection.LongSparseArray;

import com.google.android.material.appbar.TargetCallback;
import com.google.gson.stream.IntEnumHelpers;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.ip.my.activities.UiTaskRunnable;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.model.ChannelCard;
import tv.ip.my.model.ChannelLookup;

public final class ChannelListManager {
    public Handler handler;
    public ChannelBackupLoader backupLoader;
    public long lastRequestTime;
    public String listKey;
    public ChatController controller;
    public UiTaskRunnable refreshRunnable;
    /**
     * Maps each category key to its ChannelListState. It is filled lazily by getState and nothing
     * here removes entries.
     */
    public final TreeMap states;
    /**
     * Serves both as the monitor for requestChannels and as the table of sent requests keyed by
     * requestId.
     */
    public final LongSparseArray lock;

    public ChannelListManager() {
        this.lastRequestTime = 0;
        this.handler = null;
        this.refreshRunnable = null;
        this.backupLoader = null;
        this.states = new TreeMap();  // map: [k: String, v: ChannelListState]
        this.lock = new LongSparseArray();
        this.backupLoader = new ChannelBackupLoader();
    }

    /**
     * Merges a response into the request's category state of the given manager. A realtime
     * response (a cached backup) is applied only while the list is empty, so it cannot overwrite
     * loaded data. Returns false only when parsing or merging throws; an empty or skipped response
     * counts as success.
     */
    public static boolean applyResponse(ChannelListManager channelListManager, ChannelListRequest request, String textContent, boolean isRealtime) {
        ChannelListState state = channelListManager.getState(request.channelKey);
        if(!isRealtime || state.channels.size() <= 0) {
            try {
                // A placeholder left by a realtime apply (loading still true) is cleared on the
                // first page before new data lands, so backup cards do not mix with the fresh
                // list.
                if(state.loading && state.offset == 0) {
                    channelListManager.resetState(request.channelKey);
                }

                // Only realtime applies leave loading true, and that is what lets the next real
                // first-page response clear the placeholder.
                state.loading = isRealtime;
            }
            catch(Exception e) {
            }

            ArrayList listResult;
            int maxRank;
            int startPosition;
            try {
                JSONObject jsonObjResponse = new JSONObject(textContent);
                listResult = new ArrayList();
                JSONArray channelsArray = jsonObjResponse.getJSONArray("channels");
                for(int k = 0; k < channelsArray.length(); ++k) {
                    String name = channelsArray.getJSONObject(k).getString("name");
                    // Missing fields take defaults: topic falls back to the name, audience to 0,
                    // class to 4, rank to 0 and category to null. The rank becomes the card's key,
                    // which is the list's sort key.
                    ChannelCard channel = new ChannelCard(name, channelsArray.getJSONObject(k).has("topic") ? channelsArray.getJSONObject(k).getString("topic") : channelsArray.getJSONObject(k).getString("name"), channelsArray.getJSONObject(k).has("audience") ? channelsArray.getJSONObject(k).getInt("audience") : 0, channelsArray.getJSONObject(k).has("class") ? channelsArray.getJSONObject(k).getInt("class") : 4, channelsArray.getJSONObject(k).has("rank") ? channelsArray.getJSONObject(k).getInt("rank") : 0, channelsArray.getJSONObject(k).has("category") ? channelsArray.getJSONObject(k).getString("category") : null);
                    if(channelsArray.getJSONObject(k).has("avatar_id")) {
                        channel.lastSaved = channelsArray.getJSONObject(k).getString("avatar_id");
                        channel.subtitle = SettingsStore.getChannelAvatarUrl(name);
                        // Image details are resolved on the controller's executor, so the card
                        // enters the list before that work finishes.
                        ChatController.instance.getExecutor().execute(new ChannelLookup(channel, 0));
                    }

                    if(channelsArray.getJSONObject(k).has("featured_id")) {
                        channel.featuredId = channelsArray.getJSONObject(k).getString("featured_id");
                        channel.description = SettingsStore.getFeaturedChannelImageUrl(name);
                        ChatController.instance.getExecutor().execute(new ChannelLookup(channel, 1));
                    }

                    if(channelsArray.getJSONObject(k).has("active_at")) {
                        channel.lastSeen = channelsArray.getJSONObject(k).getLong("active_at");
                    }

                    if(channelsArray.getJSONObject(k).has("unread")) {
                        channel.cached = channelsArray.getJSONObject(k).getBoolean("unread");
                    }

                    if(channelsArray.getJSONObject(k).has("followers")) {
                        channel.order = channelsArray.getJSONObject(k).getInt("followers");
                    }

                    // Optional flags default to false and the two strings to empty, so absent
                    // fields never throw.
                    channel.loaded = channelsArray.getJSONObject(k).optBoolean("enable_csm", false);
                    channel.hasSeen = channelsArray.getJSONObject(k).optBoolean("enable_avconf", false);
                    channel.expiredFlag = channelsArray.getJSONObject(k).optBoolean("enable_metaverse", false);
                    channel.hasUnread = channelsArray.getJSONObject(k).optBoolean("is_template", false);
                    channel.muted = channelsArray.getJSONObject(k).optBoolean("enable_my_djinni", false);
                    channel.pinned = channelsArray.getJSONObject(k).optBoolean("my_djinni_initial", false);
                    channel.image = channelsArray.getJSONObject(k).optString("my_djinni_language", "");
                    channel.url = channelsArray.getJSONObject(k).optString("my_djinni_context", "");
                    // Duplicates in one response are dropped using ChannelCard equality.
                    if(!listResult.contains(channel)) {
                        listResult.add(channel);
                    }
                }

                // For a server page, lastPage is set here and cleared only after a successful
                // merge, so an empty page leaves it true and marks the end of the list.
                if(!isRealtime) {
                    state.lastPage = true;
                }

                if(listResult.isEmpty()) {
                    return true;
                }

                // The ranks of the first and last cards bound the range of existing cards that
                // this page replaces.
                int newRank = ((ChannelCard)listResult.get(0)).key;
                maxRank = ((ChannelCard)listResult.get(listResult.size() - 1)).key;
                startPosition = findChannelPosition(newRank, -1, state.channels);
            }
            catch(Exception e) {
                e.printStackTrace();
                return false;
            }

            ArrayList channels = state.channels;
            try {
                int endPosition = findChannelPosition(maxRank, 1, channels);
                ArrayList existingChannels = new ArrayList();
                int next = endPosition + 1;
                try {
                    // Example: with list ranks [1,3,5,7] and a page ranked 4..9, start is 2 and
                    // end is 4. Since end + 1 exceeds the size, the sublist [2,4) removes 5 and 7
                    // before the page goes in at index 2. If the bounds are invalid, the exception
                    // is swallowed and nothing is removed here.
                    existingChannels.addAll(channels.subList(startPosition, next <= channels.size() ? next : endPosition));
                }
                catch(Exception e) {
                }

                channels.removeAll(existingChannels);
                // Also drops equal cards found outside the range, so a channel whose rank changed
                // is not listed twice.
                channels.removeAll(listResult);
                // Inserting at the start index keeps the list ordered by rank as long as the page
                // itself is.
                channels.addAll(startPosition, listResult);
                if(!isRealtime) {
                    state.lastPage = false;
                }

                int lastRank = ((ChannelCard)channels.get(channels.size() - 1)).key;
                return true;
            }
            catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    /**
     * Binary search over cards sorted by key. It returns the index of a card whose rank equals the
     * argument, or the insertion point when none does. A key of 0 is compared as Long.MAX_VALUE,
     * so unranked cards sort after every ranked one. Both nonzero modes return the matching index
     * found; mode 0 returns -1 on a match.
     */
    public static int findChannelPosition(int rank, int mode, ArrayList channels) {
        int start = 0;
        int end = channels.size() - 1;
        while(start <= end) {
            int mid = (start + end) / 2;
            long candidateRank = ((ChannelCard)channels.get(mid)).key;
            if(candidateRank == 0L) {
                candidateRank = Long.MAX_VALUE;
            }

            if(Long.valueOf(candidateRank).compareTo(Long.valueOf(((long)rank))) < 0) {
                start = mid + 1;
            }
            else if(Long.valueOf(candidateRank).compareTo(Long.valueOf(((long)rank))) > 0) {
                end = mid - 1;
            }
            else if(mode < 0) {
                return mid;
            }
            else if(mode > 0) {
                return mid;
            }
            else {
                return -1;
            }
        }

        // Example: searching ranks [1,3,5,7] for 4 narrows to start 2 and end 1, so 2 is returned,
        // the slot just before 5.
        return start;
    }

    /**
     * Clears the cards and the paging offset but keeps lastPage, loading and lastUpdate.
     */
    public final void resetState(String listType) {
        ChannelListState state = this.getState(listType);
        state.channels.clear();
        state.offset = 0;
    }

    /**
     * Uses the controller's last channel as the category key, so the controller must already be
     * set.
     */
    public final ChannelListState getDefaultState() {
        return this.getState(this.controller.lastChannel);
    }

    /**
     * Creates a default state on the first lookup and stores it, so later calls share the same
     * object. A null name throws, since a TreeMap with natural ordering rejects null keys.
     */
    public final ChannelListState getState(String stateName) {
        if(this.states.containsKey(stateName)) {
            return (ChannelListState)this.states.get(stateName);
        }

        ChannelListState state = new ChannelListState();
        state.loading = false;
        state.channels = new ArrayList();
        state.pageSize = 50;
        state.lastPage = false;
        state.offset = 0;
        state.lastUpdate = 0;
        this.states.put(stateName, state);
        return state;
    }

    /**
     * Returns false when the list was answered from the stored backup without contacting the
     * server, and true when a request was sent.
     */
    public final boolean requestChannels(ChannelListRequest request) {
        long eventId = request.requestId;
        String cacheKeyPrefix = "".concat(IntEnumHelpers.channelListTypeName(request.type)).concat(" ").concat(request.query).concat(" ")
                .concat(String.valueOf(request.requestId)).concat(" ").concat(String.valueOf(request.requestTime)).concat(" ");
        int type = request.type;
        String cacheKey = cacheKeyPrefix.concat(type != 1 && type != 2 && !request.channelKey.equalsIgnoreCase("search") && !request.channelKey.equalsIgnoreCase("all_cats")
                ? request.channelKey : "all").concat(" ").concat(String.valueOf(request.offset)).concat(" ").concat(String.valueOf(request.limit))
                .concat(" ").concat(":");
        String filter = request.filter;
        if(filter != null && !filter.isEmpty()) {
            cacheKey.concat(request.filter);
        }

        // The lock is held across the state check, the send and the placeholder apply, so
        // concurrent calls cannot interleave these steps.
        synchronized(this.lock) {
            ChannelListState state = this.getState(request.channelKey);
            boolean lastPage = state.lastPage;
            int offset = request.offset;
            // The age of the request in uptime units, compared below with 30 seconds expressed in
            // milliseconds.
            long sinceRequest = this.controller.getUptime() - request.requestTime;
            if(this.backupLoader != null) {
                String channelKey = request.channelKey;
                TreeMap backupContents = ChannelBackupLoader.backups;
                // Serve the stored backup when the request is recent or paged and the list is not yet complete
                if(backupContents.containsKey(channelKey) && request.type != 1 && (sinceRequest < TimeUnit.SECONDS.toMillis(30L) || offset > 0) && (offset == 0 || lastPage)) {
                    // Example: a first page (offset 0) of a category that has a backup, with a
                    // request made 10 s ago and not of type 1, is shown from the backup and no
                    // request goes out. Type 1 always reaches the server.
                    TargetCallback owner = request.owner;
                    String key = request.channelKey;
                    String cachedData = backupContents.containsKey(key) ? (String)backupContents.get(key)
                            : "{\"channels\":[],\"queue_time_ms\":7,\"processing_time_ms\":7}";
                    // The owner's target must be a ChannelListManager. Because realtime is set,
                    // the backup only fills an empty list.
                    ChannelListManager.applyResponse((ChannelListManager)owner.target, request, cachedData, true);
                    String.format("display cached list: lastPage: %b - offset: %d - deltaTs: %d", Boolean.valueOf(lastPage),
                            Integer.valueOf(offset), Long.valueOf(sinceRequest));
                    return false;
                }
            }

            String.format("load list: lastPage: %b - offset: %d - deltaTs: %d", Boolean.valueOf(lastPage), Integer.valueOf(offset),
                    Long.valueOf(sinceRequest));
            // Stamped before sending, so lastUpdate holds the time of the latest server request
            // for the category.
            state.lastUpdate = this.controller.getUptime();
            this.controller.requestChannelList(request);
            this.lock.put(request.requestId, request);
            // The refresh task runs one second after each sent request.
            this.handler.postDelayed(this.refreshRunnable, 1000L);
            // Until the reply arrives, any backup is shown as a placeholder. With no backup, the
            // empty JSON adds nothing, but when the list is empty it still marks the list loading,
            // so a first-page reply replaces it.
            if(this.backupLoader != null) {
                TargetCallback owner = request.owner;
                String channelKey = request.channelKey;
                TreeMap backupContents = ChannelBackupLoader.backups;
                String contents = backupContents.containsKey(channelKey) ? (String)backupContents.get(channelKey)
                        : "{\"channels\":[],\"queue_time_ms\":7,\"processing_time_ms\":7}";
                ChannelListManager.applyResponse((ChannelListManager)owner.target, request, contents, true);
            }

            return true;
        }
    }

}
