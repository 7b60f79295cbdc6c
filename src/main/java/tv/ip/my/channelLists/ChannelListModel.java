/*
 * Holds one category's channel list together with its paging and view state: the list, the next
 * offset, the page limit, the last rank, and the last-page and from-cache flags.
 * ChannelListController mutates the list and these fields directly as it merges pages. getListStr
 * serializes the list into the same JSON keys the controller parses, so a saved backup can be read
 * back in.
 */
package tv.ip.my.channelLists;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.model.ChannelDescription;

public class ChannelListModel {

    private long timestamp;
    /**
     * getList returns this live list, and the controller adds, removes and clears entries through
     * it; rank order is kept by that merge code, not by this class.
     */
    private List<ChannelDescription> list = new ArrayList<>();
    private int offset = 0;
    private int lastRank = 0;
    /**
     * Fixed page size with no setter; it is passed as the request limit.
     */
    private int limit = 50;
    private Bundle savedInstance;
    private boolean fromCache = false;
    private int lastPosition;
    private boolean lastPage = false;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<ChannelDescription> getList() {
        return list;
    }

    /**
     * Sorted by ChannelDescription's natural ordering on a copy, so the live list's order is left
     * untouched.
     */
    public List<ChannelDescription> getChannelList() {
        List<ChannelDescription> sortedList = new ArrayList<>(this.list);
        Collections.sort(sortedList);

        return sortedList;
    }

    /**
     * Matches names ignoring case and returns the first hit. It iterates over a copy, so a
     * concurrent change to the live list does not break the loop.
     */
    public ChannelDescription getChannel(String channelName) {
        if (channelName == null) {
            return null;
        }

        for (ChannelDescription channel : new ArrayList<>(list)) {
            if (channel.getName().equalsIgnoreCase(channelName)) {
                return channel;
            }
        }

        return null;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * For example, a list whose last rank is 49 gives offset 50. An empty list leaves the offset
     * unchanged, so a cleared model keeps its reset value of 0.
     */
    public void nextOffset() {
        if (!list.isEmpty()) {
            offset = list.get(list.size() - 1).getRank() + 1;
        }
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public Bundle getSavedInstance() {
        return savedInstance;
    }

    public void setSavedInstance(Bundle savedInstance) {
        this.savedInstance = savedInstance;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public void setFromCache(boolean fromCache) {
        this.fromCache = fromCache;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public int getLastRank() {
        return lastRank;
    }

    public void setLastRank(int lastRank) {
        this.lastRank = lastRank;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Writes every field that parseResponse reads. Avatar and featured ids are left out when null
     * or empty, and parsing then leaves them unset.
     */
    public String getListStr() {

        JSONObject data = new JSONObject();
        JSONArray channels = new JSONArray();
        try {
            for (ChannelDescription channel : list) {
                JSONObject channelTmp = new JSONObject();
                channelTmp.put("name", channel.getName());
                channelTmp.put("topic", channel.getTopic());
                channelTmp.put("audience", channel.getTotalUsers());
                channelTmp.put("class", channel.getSection());
                channelTmp.put("rank", channel.getRank());
                channelTmp.put("category", channel.getCategory());
                if(channel.getAvatar() != null && !channel.getAvatar().isEmpty()){
                    channelTmp.put("avatar_id", channel.getAvatar());
                }
                if(channel.getFeaturedImage() != null && !channel.getFeaturedImage().isEmpty()){
                    channelTmp.put("featured_id", channel.getFeaturedImage());
                }
                channelTmp.put("active_at", channel.getActiveAt());
                channelTmp.put("unread", channel.isUnread());
                channelTmp.put("followers", channel.getFollowers());
                channels.put(channelTmp);
            }
            data.put("channels", channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return data.toString();
    }

}
