/*
 * Keeps the most recent serialized channel list for each category, both in a static in-memory map
 * and in the app's config store under the key prefix "CHANNEL_BKP_KEY_" plus the category id.
 * Construction reloads stored lists for a fixed set of category ids into the map. Reads come from
 * the map alone. Writes go to the map and the store together, so a construction in a later session
 * sees the value again.
 */
package tv.ip.my.channelLists;

import java.util.Map;
import java.util.TreeMap;

import tv.ip.my.database.MyDatabaseHelper;

public class ChannelListBackup {

    /**
     * Static, so every instance shares one map, and building a new instance only adds or
     * overwrites entries; it never removes one. Keys are category ids and values are JSON strings
     * in the format that ChannelListModel.getListStr produces.
     */
    public static final Map<String, String> CHANNEL_BKP = new TreeMap<>();

    /**
     * Reads fourteen hard-coded category ids, one at a time. A null config value means nothing is
     * stored, so that id is skipped and any entry already in the shared map for it is kept.
     */
    public ChannelListBackup() {

        String list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "5a85f965ffde41be0ba73538");
        if (list != null) {
            CHANNEL_BKP.put("5a85f965ffde41be0ba73538", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "5a7cd1aa0029dc5837827437");
        if (list != null) {
            CHANNEL_BKP.put("5a7cd1aa0029dc5837827437", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "589232eeda99be429e00bcb0");
        if (list != null) {
            CHANNEL_BKP.put("589232eeda99be429e00bcb0", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "5b05fe730bb8d639b59d625d");
        if (list != null) {
            CHANNEL_BKP.put("5b05fe730bb8d639b59d625d", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "5b05fbfbcf666d082514befc");
        if (list != null) {
            CHANNEL_BKP.put("5b05fbfbcf666d082514befc", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "58cbf696b6454b0abc8fe386");
        if (list != null) {
            CHANNEL_BKP.put("58cbf696b6454b0abc8fe386", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "589232d2b24f2e6056c16362");
        if (list != null) {
            CHANNEL_BKP.put("589232d2b24f2e6056c16362", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "5892327eda99be429e00bc2b");
        if (list != null) {
            CHANNEL_BKP.put("5892327eda99be429e00bc2b", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "58c078402fd7f0e47cd1e696");
        if (list != null) {
            CHANNEL_BKP.put("58c078402fd7f0e47cd1e696", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "5b0d692b250a6049c2cad021");
        if (list != null) {
            CHANNEL_BKP.put("5b0d692b250a6049c2cad021", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "5b05fc7b0bb8d639b59d60f5");
        if (list != null) {
            CHANNEL_BKP.put("5b05fc7b0bb8d639b59d60f5", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "5a8f369dcb90e7ab61bece14");
        if (list != null) {
            CHANNEL_BKP.put("5a8f369dcb90e7ab61bece14", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "58c078342fd7f0e47cd1e695");
        if (list != null) {
            CHANNEL_BKP.put("58c078342fd7f0e47cd1e695", list);
        }
        list = MyDatabaseHelper.getInstance().getConfigStringValue("CHANNEL_BKP_KEY_" + "58cbf6adb6454b0abc8fe3ac");
        if (list != null) {
            CHANNEL_BKP.put("58cbf6adb6454b0abc8fe3ac", list);
        }

    }

    public boolean contains(String category) {
        return CHANNEL_BKP.containsKey(category);
    }

    public String getChannelListBackup(String category) {
        // The fallback is a JSON object with an empty "channels" array. A category with no backup
        // therefore parses into zero channels rather than failing to parse.
        return CHANNEL_BKP.containsKey(category) ? CHANNEL_BKP.get(category) : "{\"channels\":[],\"queue_time_ms\":7,\"processing_time_ms\":7}";
    }

    /**
     * The store key uses the same prefix the constructor reads. However, the constructor only
     * reloads its fixed ids, so a backup saved for any other category is written to the store but
     * is not reloaded into the map by a later construction.
     */
    public void setChannelListBackupData(String category, String data) {
        CHANNEL_BKP.put(category, data);
        MyDatabaseHelper.getInstance().setConfigValue("CHANNEL_BKP_KEY_" + category, data);
    }

}
