/*
 * Fills a shared map of stored channel-list backups, keyed by category id, each time an instance
 * is built. The category list is read as a JSON array from one setting. For each entry's "id", the
 * setting named with the CHANNEL_BKP_KEY_ prefix is looked up and kept when present.
 */
package tv.ip.my.channelLists;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;

import tv.ip.my.database.ChatDatabase;

public final class ChannelBackupLoader {
    /**
     * Static, so every instance and ChannelListManager read the same map. Entries from earlier
     * constructions stay: a later load can overwrite an id but never removes one.
     */
    public static final TreeMap backups = new TreeMap();  // map: [k: String, v: String]

    public ChannelBackupLoader() {
        String settingsValue = ChatDatabase.instance.getStringSetting("channels_category_key");
        if(settingsValue != null) {
            try {
                JSONArray settingsArray = new JSONArray(settingsValue);
                // A bad entry or a failed lookup skips only that entry, while an unparseable
                // category array leaves the map unchanged.
                for(int i = 0; i < settingsArray.length(); ++i) {
                    try {
                        String key = settingsArray.getJSONObject(i).getString("id");
                        String value = ChatDatabase.instance.getStringSetting("CHANNEL_BKP_KEY_" + key);
                        if(value != null) {
                            backups.put(key, value);
                        }
                    }
                    catch(Exception e) {
                    }
                }
            }
            catch(JSONException e) {
            }
        }
    }
}
