/*
 * Fetches paged channel lists per category and merges each page into a ChannelListModel ordered by
 * rank, serving a stored backup instead of the network when the last load is recent.
 * getChannelList builds a request and sendCommand either answers it from ChannelListBackup or
 * sends it over HTTP and records it under its sequence number. Replies come back through
 * handleResponseHttp or handleResponse, reach the request's listener, and are merged by
 * parseResponse, after which a successful network page is written back to the backup.
 * refreshPendingRequests polls the in-flight table and times requests out. init must run before
 * any request because it sets mAppController and the Handler that sendCommand uses.
 */
package tv.ip.my.channelLists;

import android.os.Handler;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.cloudStream.CloudStreamError;
import tv.ip.my.cloudStream.SimpleResponseListener;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChannelDescription;
import tv.ip.my.model.chatAttachments.ChannelCategory;
import tv.ip.my.util.Logger;
import tv.ip.myheart.RemoteMessage;

public class ChannelListController {
    private final String TAG = "ChannelListController";
    /**
     * One model per category id, created on first lookup by getChannelListModel and kept for the
     * controller's lifetime.
     */
    private final Map<String, ChannelListModel> mChannelMap;
    /**
     * In-flight requests keyed by sequence number. Entries are added in sendCommand and removed on
     * reply or timeout, always together with the matching mRequestSendTs entry.
     */
    private final LongSparseArray<ChannelListRequest> mRequestList;
    private final LongSparseArray<Long> mRequestSendTs;

    /**
     * getNextReqId pre-increments, so the first sequence number is 1. handleResponse treats 0 as
     * "no valid sequence", so 0 is never a real request id.
     */
    private long mReqid = 0;
    private AppController mAppController;
    private Handler mPendingRequestHandler = null;
    private Runnable mPendingRequestRunnable = null;
    /**
     * Poll interval in milliseconds for refreshPendingRequests. A request counts as timed out once
     * 6000 ms have passed since it was sent.
     */
    private final int REFRESH_REQUESTS_TIMER = 1000;
    private final int REQUEST_TIMEOUT = 6000;
    private final int REQUEST_RETRY_COUNT = 0;
    private String mRealm;
    private ChannelListBackup channelListBackup = null;

    public ChannelListController() {
        super();

        mChannelMap = new TreeMap<>();
        mRequestList = new LongSparseArray<>();
        mRequestSendTs = new LongSparseArray<>();

        // In DEBUG builds no backup is created here, but init builds one unconditionally, so after
        // init a backup exists in every build.
        if (AppController.DEBUG)
            return;

        channelListBackup = new ChannelListBackup();

    }

    /**
     * Clears the in-flight tables, so any reply for a request sent before init finds no entry and
     * is dropped by handleResponse.
     */
    public void init(String realm) {
        mAppController = AppController.getInstance();
        mRealm = realm;
        mRequestList.clear();
        mRequestSendTs.clear();

        if (mPendingRequestHandler == null) {
            mPendingRequestHandler = new Handler();
        }

        if (mPendingRequestRunnable == null) {
            // sendCommand posts this runnable once per request sent. Removing its own pending
            // copies first collapses those posts into a single poll, and refreshPendingRequests
            // re-posts it only while requests remain.
            mPendingRequestRunnable = new Runnable() {
                @Override
                public void run() {
                    mPendingRequestHandler.removeCallbacks(mPendingRequestRunnable);
                    refreshPendingRequests();
                }
            };
        }

        channelListBackup = new ChannelListBackup();
    }

    public long getNextReqId() {
        return ++mReqid;
    }

    public String getRealm() {
        return mRealm;
    }

    public ChannelListModel getChannelListModel() {
        return getChannelListModel(mAppController.getSelectedChannelCategoryId());
    }

    /**
     * A new model starts with timestamp 0. The first sendCommand for it therefore sees a delta of
     * the full current time, far above 30 seconds, and goes to the network when its offset is 0.
     */
    public ChannelListModel getChannelListModel(String category) {
        if (mChannelMap.containsKey(category)) {
            return mChannelMap.get(category);
        } else {
            ChannelListModel channelListModel = new ChannelListModel();
            channelListModel.setOffset(0);
            channelListModel.setTimestamp(0);
            mChannelMap.put(category, channelListModel);
            return channelListModel;
        }
    }

    /**
     * Resets paging state and the visible list but leaves the timestamp and the last-page flag as
     * they were.
     */
    public void clearChannelList(String category) {
        ChannelListModel channelListModel = getChannelListModel(category);
        channelListModel.getList().clear();
        channelListModel.setOffset(0);
        channelListModel.setSavedInstance(null);
        channelListModel.setLastRank(0);
    }

    /**
     * Returns sendCommand's result: true only when the HTTP send was accepted; false when the
     * request was answered from the backup or the send failed and was rescheduled.
     */
    public boolean getChannelList(String category, String filter, final SimpleResponseListener<Void> listener) {
        mAppController.setSelectedChannelCategoryId(category);
        ChannelListModel channelListModel = getChannelListModel(category);
        // Moves the offset to one past the rank of the last loaded channel, so each call requests
        // the page after what is already shown.
        channelListModel.nextOffset();

        // Featured is checked before activity, so a category flagged as both uses
        // FEATURED_CHANNELS; an unknown category id falls back to REALM_CHANNELS.
        ChannelListCmdType channelListCmdType = ChannelListCmdType.REALM_CHANNELS;
        ChannelCategory channelCategory = mAppController.getChannelCategory(category);
        if ((channelCategory != null) && channelCategory.isFeatured()) {
            channelListCmdType = ChannelListCmdType.FEATURED_CHANNELS;
        } else if ((channelCategory != null) && channelCategory.isActivity()) {
            channelListCmdType = ChannelListCmdType.ACTIVITY_CHANNELS;
        }

        return sendCommand(new ChannelListRequest.Builder().setCmdType(channelListCmdType).setRealm(getRealm()).setCategory(category).setFilter(filter).setSeq(getNextReqId()).setTs(channelListModel.getTimestamp()).setLimit(channelListModel.getLimit()).setOffset(channelListModel.getOffset()).setListener(new ChannelListResponseListener() {

            @Override
            public void onResponse(ChannelListRequest request, String response) {

                super.onResponse(request, response);

                // The listener hears success before the backup write, and the write's exceptions
                // are swallowed, so a failed save cannot turn a parsed page into an error.
                if (parseResponse(request, response, false)) {
                    listener.onSuccess(null);

                    try {
                        // Saves the whole merged list for the category, not just this page. Empty
                        // lists and the "search" and "all_cats" categories, compared
                        // case-insensitively, are not saved.
                        if ((ChannelListController.this.channelListBackup != null) && (ChannelListController.this.getChannelListModel(request.getCategory()).getList().size() > 0) && (!request.getCategory().equalsIgnoreCase("search")) && (!request.getCategory().equalsIgnoreCase("all_cats"))) {
                            ChannelListController.this.channelListBackup.setChannelListBackupData(request.getCategory(), ChannelListController.this.getChannelListModel(request.getCategory()).getListStr());
                        }
                    } catch (Exception ignored) {

                    }

                } else {
                    listener.onError(null);
                }
            }

            @Override
            public void onCacheData(ChannelListRequest request, String result) {
                super.onCacheData(request, result);

                // The parse result is ignored here, because backup data only fills the display and
                // never reports success or failure to the caller's listener.
                parseResponse(request, result, true);
            }

            @Override
            public void onResponseError(ChannelListRequest request, CloudStreamError error) {
                super.onResponseError(request, error);
                listener.onError(error);
            }

            @Override
            public void onTimeOut() {
                super.onTimeOut();
                listener.onError(null);
            }
        }).build());
    }

    /**
     * Synchronized on mRequestList so sending and the timeout poll never touch the request tables
     * at the same time.
     */
    private boolean sendCommand(final ChannelListRequest request) {
        Logger.log("CHANNELLISTLOG", "sendCommand (" + request.getSeq() + ") " + request.getCommand());

        synchronized (mRequestList) {
            boolean res;

            ChannelListModel model = getChannelListModel(request.getCategory());
            int rank = model.getLastRank();
            boolean lastPage = model.isLastPage();
            int offset = request.getOffset();
            // Age of the category's last network load. For example, a timestamp set 10 s ago gives
            // 10000 ms, under the 30 s window, so an offset-0 request is served from the backup.
            long delta = mAppController.getCurrentTimeMillis() - request.getTs();

            // channel list from cache
            if (channelListBackup != null && channelListBackup.contains(request.getCategory()) && request.getCmdType() != ChannelListCmdType.ACTIVITY_CHANNELS
                    && (delta < TimeUnit.SECONDS.toMillis(30) || offset > 0 ) && (offset == 0 || lastPage)) {

                // Reached only when a backup exists for the category, the command is not
                // ACTIVITY_CHANNELS, and either the load is under 30 s old at offset 0 or the
                // model is on its last page at a nonzero offset. No request is recorded and no
                // timeout runs.
                request.getListener().onCacheData(request, channelListBackup.getChannelListBackup(request.getCategory()));

                Logger.log("CHANNELLISTLOG", String.format("display cached list: lastPage: %b - offset: %d - deltaTs: %d", lastPage, offset, delta));

                return false;

            } else {

                Logger.log("CHANNELLISTLOG", String.format("load list: lastPage: %b - offset: %d - deltaTs: %d", lastPage, offset, delta));

                // Stamping before the send means a repeat offset-0 call within 30 s takes the
                // backup path even while this request is still in flight.
                model.setTimestamp(mAppController.getCurrentTimeMillis());

                // The request is tracked and the timeout poll is scheduled only when the HTTP
                // layer accepts it.
                if (mAppController.sendChannelListCmdHttp(request)) {
                    mRequestList.append(request.getSeq(), request);
                    mRequestSendTs.put(request.getSeq(), System.currentTimeMillis());
                    mPendingRequestHandler.postDelayed(mPendingRequestRunnable, REFRESH_REQUESTS_TIMER);
                    res = true;
                } else {

                    // A refused send is retried after 300 ms on a new Handler bound to the calling
                    // thread's looper. The request is not added to the table until a send
                    // succeeds, so it does not time out meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendCommand(request);
                        }
                    }, 300);

                    res = false;
                }

            }

            // Only the network path reaches here. The backup, or the empty default, is handed over
            // as cache data so the list can show something before the reply; parseResponse ignores
            // it once the model already holds channels.
            if (channelListBackup != null) {
                request.getListener().onCacheData(request, channelListBackup.getChannelListBackup(request.getCategory()));
            }

            return res;
        }
    }

    /**
     * Clears the request's bookkeeping before the listener runs, so a later timeout poll does not
     * fire onTimeOut for a request that already got its reply.
     */
    public void handleResponseHttp(ChannelListRequest request, String response) {
        Logger.log("CHANNELLISTLOG", "handleResponseHttp: " + response);

        mRequestList.remove(request.getSeq());
        mRequestSendTs.remove(request.getSeq());
        request.getListener().onResponse(request, response);
    }

    /**
     * Expects "<action> <seq> <data>" separated by spaces, so the text needs at least two tokens.
     * A non-numeric seq leaves 0 and the message is dropped, and so is a seq with no in-flight
     * request.
     */
    public void handleResponse(String response) {

        String[] args = response.split(" ");
        String action = args[0];
        long seq = 0;

        try {
            seq = Long.parseLong(args[1]);
        } catch (NumberFormatException ignored) {
        }

        if (seq == 0) {
            return;
        }

        ChannelListRequest request = mRequestList.get(seq);
        mRequestList.remove(seq);
        mRequestSendTs.remove(seq);

        if (request == null)
            return;

        // Strips the action token and then the seq token from the original text, so spaces inside
        // the data survive. For example, "ok 12 {\"channels\":[]}" yields {"channels":[]}.
        String data = response.substring(args[0].length()).trim();
        data = data.substring(args[1].length()).trim();

        request.getListener().onResponse(request, data);
    }

    private void refreshPendingRequests() {
        synchronized (mRequestList) {
            if (mRequestList.size() > 0) {
                List<Long> timeOuts = new ArrayList<Long>();
                long ts = System.currentTimeMillis();
                for (int i = 0; i < mRequestList.size(); i++) {
                    long seq = mRequestList.keyAt(i);
                    ChannelListRequest request = mRequestList.get(seq);
                    if (request != null) {
                        // A request with no recorded send time uses now as its default, so it
                        // never counts as timed out.
                        if ((mRequestSendTs.get(seq, ts) + REQUEST_TIMEOUT) < ts) {
                            request.incNumRetries();
                            // With REQUEST_RETRY_COUNT at 0, a timed-out request is resent only
                            // while getNumRetries() stays at or below 0 after incNumRetries().
                            // Otherwise it is collected and its listener gets onTimeOut.
                            if (request.getNumRetries() <= REQUEST_RETRY_COUNT) {
                                sendCommand(request);
                            } else {
                                timeOuts.add(seq);

                                try {
                                    request.getListener().onTimeOut();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                // Removal waits until after the scan so that deleting keys does not shift the
                // indices keyAt is walking.
                for (Long timeout : timeOuts) {
                    mRequestList.remove(timeout);
                    mRequestSendTs.remove(timeout);
                }

                // Re-posted only while the table was non-empty at the start of this pass, so
                // polling stops once nothing is in flight.
                mPendingRequestHandler.postDelayed(mPendingRequestRunnable, REFRESH_REQUESTS_TIMER);

            }
        }
    }

    /**
     * Binary search over a rank-ordered list. Rank 0 counts as Long.MAX_VALUE, so unranked
     * channels sort last. On a match, side < 0 or side > 0 returns the matched index, and side 0
     * returns -1. With no match it returns the insertion point: ranks [1,3,5] and
     * rank 4 give 2.
     */
    private int searchChannelRankIndex(List<ChannelDescription> channels, int rank, int side) {
        int low = 0;
        int high = channels.size() - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            long midVal = channels.get(mid).getRank();

            if (midVal == 0) {
                midVal = Long.MAX_VALUE;
            }

            int cmp = Long.valueOf(midVal).compareTo((long)rank);

            if (cmp < 0) {
                low = mid + 1;
            } else if (cmp > 0) {
                high = mid - 1;
            } else {
                if (side < 0) {
                    return mid;
                } else if (side > 0) {
                    return mid;
                }

                return -1;
            }
        }

        return low;
    }

    /**
     * Returns false only when the JSON fails to parse or the merge throws. Cached data is merged
     * only into an empty model, while network data always merges.
     */
    private boolean parseResponse(ChannelListRequest request, String response, boolean fromCache) {

        ChannelListModel model = getChannelListModel(request.getCategory());

        if (fromCache && model.getList().size() > 0) {
            return true;
        }

        try {
            // If the visible list came from the backup and this load starts at offset 0, the stale
            // entries are cleared so the fresh first page replaces them instead of merging with
            // them.
            if (model.isFromCache() && model.getOffset() == 0)
                clearChannelList(request.getCategory());
            model.setFromCache(fromCache);
        } catch (Exception ignored) {

        }

        boolean res = true;
        try {
            JSONObject data = new JSONObject(response);
            List<ChannelDescription> list = new ArrayList<>();

            final JSONArray channels = data.getJSONArray("channels");
            for (int i =0; i < channels.length(); i ++) {

                // Only "name" is required. A missing topic falls back to the name, audience and
                // rank default to 0, class defaults to 4, and category defaults to null.
                ChannelDescription c = new ChannelDescription(channels.getJSONObject(i).getString("name"), channels.getJSONObject(i).has("topic") ? channels.getJSONObject(i).getString("topic") : channels.getJSONObject(i).getString("name"), channels.getJSONObject(i).has("audience") ? channels.getJSONObject(i).getInt("audience") : 0, channels.getJSONObject(i).has("class") ? channels.getJSONObject(i).getInt("class") : 4, channels.getJSONObject(i).has("rank") ? channels.getJSONObject(i).getInt("rank") : 0, channels.getJSONObject(i).has("category") ? channels.getJSONObject(i).getString("category") : null);

                if(channels.getJSONObject(i).has("avatar_id")){
                    c.setAvatar(channels.getJSONObject(i).getString("avatar_id"));
                }

                if(channels.getJSONObject(i).has("featured_id")){
                    c.setFeaturedImage(channels.getJSONObject(i).getString("featured_id"));
                }

                if(channels.getJSONObject(i).has("active_at")){
                    c.setActiveAt(channels.getJSONObject(i).getLong("active_at"));
                }

                if(channels.getJSONObject(i).has("unread")){
                    c.setUnread(channels.getJSONObject(i).getBoolean("unread"));
                }

                if(channels.getJSONObject(i).has("followers")){
                    c.setFollowers(channels.getJSONObject(i).getInt("followers"));
                }

                // Drops entries equal to one already parsed from this same response, as decided by
                // ChannelDescription.equals.
                if (!list.contains(c))
                    list.add(c);
            }

            // A network response with no channels leaves lastPage true. Any non-empty network page
            // resets it to false further down.
            if (!fromCache)
                model.setLastPage(true);

            if (!list.isEmpty()) {

                // Replaces the rank window the page covers. For example, current ranks [1,2,3,4,5]
                // and a page of [3,4,6] give topIndex 2 and bottomIndex 5 (the insertion point for
                // 6); ranks 3, 4 and 5 are removed and the page is inserted at index 2, giving
                // [1,2,3,4,6].
                int topRank = list.get(0).getRank();
                int bottomRank = list.get(list.size() - 1).getRank();

                int topIndex = searchChannelRankIndex(model.getList(), topRank, -1);
                int bottomIndex = searchChannelRankIndex(model.getList(), bottomRank, 1);

                List<ChannelDescription> sublist = new ArrayList<>();
                try {
                    // When bottomIndex equals the list size, as when the page ends past the last
                    // loaded rank, the end bound is clamped to the size. Any range error leaves
                    // sublist empty and the merge still proceeds.
                    sublist.addAll(model.getList().subList(topIndex, bottomIndex + 1 <= model.getList().size() ? bottomIndex + 1 : bottomIndex));
                } catch (Exception e){

                }

                model.getList().removeAll(sublist);
                model.getList().removeAll(list);
                model.getList().addAll(topIndex, list);

                if (!fromCache)
                    model.setLastPage(false);

                // Records the rank of the last channel after the merge, which may be an older
                // entry rather than one from this page.
                model.setLastRank(model.getList().get(model.getList().size() - 1).getRank());
            }
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Replaces the currently selected category's list with the channels in the message, sorted by
     * name ignoring case. A null data array clears the list. A JSONException is thrown before the
     * clear and leaves the list as it was.
     */
    public void handleSrvResponse(RemoteMessage message) {
        try {

            JSONArray channels = message.getDataArray();
            List<ChannelDescription> list = new ArrayList<>();
            ChannelListModel model = getChannelListModel();
            if (channels != null) {
                for (int i = 0; i < channels.length(); i++) {
                    ChannelDescription c = new ChannelDescription(channels.getJSONObject(i).getString("c"), channels.getJSONObject(i).getString("to"), channels.getJSONObject(i).getInt("us"), 0, 0, null);
                    list.add(c);
                }
            }

            // sorting the channels by name, alphabetically ascending order
            Collections.sort(list, new Comparator<ChannelDescription>() {
                @Override
                public int compare(ChannelDescription lhs, ChannelDescription rhs) {

                    return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                }
            });
            model.getList().clear();
            model.getList().addAll(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
