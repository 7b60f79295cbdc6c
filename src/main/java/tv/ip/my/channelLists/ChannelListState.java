/*
 * Holds the loaded cards and paging flags of one category's channel list, created and updated by
 * ChannelListManager. toJson writes the cards under the same field names that applyResponse
 * parses, so its output can be merged back as a response.
 */
package tv.ip.my.channelLists;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.model.ChannelCard;

public final class ChannelListState {
    public ArrayList channels;  // elements: ChannelCard
    public int pageSize;
    /**
     * Uptime of the latest server request for this category, set by requestChannels; a new state
     * starts at 0.
     */
    public long lastUpdate;
    /**
     * Set true while a server page is being merged, and left true when a page brings no cards.
     * requestChannels then lets a backup answer paged requests.
     */
    public boolean lastPage;
    public int count;
    public int offset;
    /**
     * Left true after a backup placeholder is applied, so the next first-page reply clears the
     * list first.
     */
    public boolean loading;

    public final String toJson() {
        JSONObject jsonObj = new JSONObject();
        JSONArray channelsArray = new JSONArray();
        try {
            for(ChannelCard channel : (ArrayList<ChannelCard>)this.channels) {
                JSONObject jsonObj1 = new JSONObject();
                jsonObj1.put("name", channel.channelId);
                jsonObj1.put("topic", channel.title);
                jsonObj1.put("audience", channel.type);
                jsonObj1.put("class", channel.kind);
                jsonObj1.put("rank", channel.key);
                // JSONObject.put drops a null category, which matches how applyResponse reads a
                // missing category as null.
                jsonObj1.put("category", channel.label);
                // Image ids are written only when non-empty, because applyResponse starts an image
                // lookup for every card that has these keys.
                if(channel.lastSaved != null && !channel.lastSaved.isEmpty()) {
                    jsonObj1.put("avatar_id", channel.lastSaved);
                }

                if(channel.featuredId != null && !channel.featuredId.isEmpty()) {
                    jsonObj1.put("featured_id", channel.featuredId);
                }

                jsonObj1.put("active_at", channel.lastSeen);
                jsonObj1.put("unread", channel.cached);
                jsonObj1.put("followers", channel.order);
                jsonObj1.put("enable_csm", channel.loaded);
                jsonObj1.put("enable_avconf", channel.hasSeen);
                jsonObj1.put("enable_metaverse", channel.expiredFlag);
                jsonObj1.put("is_template", channel.hasUnread);
                jsonObj1.put("enable_my_djinni", channel.muted);
                jsonObj1.put("my_djinni_initial", channel.pinned);
                jsonObj1.put("my_djinni_language", channel.image);
                jsonObj1.put("my_djinni_context", channel.url);
                channelsArray.put(jsonObj1);
            }

            jsonObj.put("channels", channelsArray);
        }
        catch(JSONException e) {
            // If a put throws, the result may lack the channels array, and applyResponse then
            // returns false for it.
            e.printStackTrace();
        }

        return jsonObj.toString();
    }
}
