/*
 * Keeps app-wide metaverse state in static fields: flags, listeners, and two synchronized room
 * maps, one keyed by room id and one by fixed channel name. updateRooms and updateChannels rebuild
 * these maps from JSON arrays and can cache the raw JSON in the chat database. getSession and
 * isSessionActive read the current session from the controller's "metaverse" channel mode. Only
 * updateChannels notifies listeners.
 */
package tv.ip.my.metaverse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public abstract class Metaverse {

    public final static Set<MetaverseListener> listeners = Collections.synchronizedSet(new HashSet<MetaverseListener>());
    public static boolean enabled = false;
    public static boolean ready = false;
    public static boolean busy = false;
    /**
     * Rooms keyed by id, filled by updateRooms.
     */
    public static final Map<String, MetaverseRoom> rooms = Collections.synchronizedMap(new HashMap<String, MetaverseRoom>());
    /**
     * Rooms keyed by channel name, filled by updateChannels.
     */
    public static final Map<String, MetaverseRoom> channelRooms = Collections.synchronizedMap(new HashMap<String, MetaverseRoom>());

    /**
     * Returns a fresh list of the room values, in the HashMap's unspecified order.
     */
    public static ArrayList<MetaverseRoom> getRooms() {
        if (rooms != null) {
            return new ArrayList<>(rooms.values());
        }

        return new ArrayList<>();
    }

    /**
     * Builds a session from the JSON stored under the metaverse channel mode. Every field starts
     * as "", false or 0 and is overwritten only when that JSON parsed. Absent keys give "", false
     * or 0, and server is read from the owner key.
     */
    public static MetaverseSession getSession() {
        MetaverseSession status = new MetaverseSession(ChatController.instance.channelModes.getValue("metaverse"));
        status.finished = false;
        status.finishAt = 0;
        status.server = "";
        status.sessionId = "";
        status.url = "";

        if (status.parsed != null) {
            JSONObject object = (JSONObject)status.parsed;

            status.finished = object.optBoolean("finished", false);
            status.server = object.optString("owner");
            status.finishAt = object.optLong("finish_at");
            status.sessionId = object.optString("metaverse_room_id");
            String roomName = object.optString("metaverse_room_name");
            status.url = object.optString("metaverse_room_url");
        }

        return status;
    }

    /**
     * True only when the channel is non-empty, the feature is enabled and the channel is a key of
     * channelRooms.
     */
    public static boolean isFixedChannel(String channel) {
        if ((channel == null) || channel.isEmpty()) {
            return false;
        }

        if (!enabled) {
            return false;
        }

        Map<String, MetaverseRoom> rooms = channelRooms;
        if (rooms.isEmpty()) {
            return false;
        }

        return rooms.containsKey(channel);
    }

    /**
     * Active when the session is not finished and the controller uptime has not passed finishAt.
     * For example, finishAt 500 with uptime 400 gives true, and uptime 501 gives false. A session
     * without finish_at has finishAt 0, so it is active only while uptime is 0 or less.
     */
    public static boolean isSessionActive() {
        MetaverseSession status = getSession();
        if (status.finished) {
            return false;
        }

        if (ChatController.instance.getUptime() > status.finishAt) {
            return false;
        }

        return status.finishAt >= ChatController.instance.getUptime();
    }

    /**
     * A non-null array replaces the channel map: the raw JSON is cached first if cache is set, and
     * entries with an empty channel are dropped. A later entry with the same channel overwrites an
     * earlier one, and elements that are not objects are printed and skipped. Listeners are called
     * on a copy of the set. A null array clears the map, and the cached setting if cache is set,
     * without notifying anyone.
     */
    public static void updateChannels(JSONArray channels, boolean cache) {
        Map<String, MetaverseRoom> rooms = channelRooms;
        if (channels != null) {
            if (cache) {
                ChatDatabase.instance.setStringSetting("fixed_metaverse_channels_key", channels.toString());
            }

            rooms.clear();

            for (int i = 0; i < channels.length(); i++) {
                try {
                    MetaverseRoom metaverseRoom = new MetaverseRoom(channels.getJSONObject(i));
                    if (!metaverseRoom.channel.isEmpty()) {
                        rooms.put(metaverseRoom.channel, metaverseRoom);
                    }
                }
                catch (JSONException ignored) { ignored.printStackTrace(); }
            }

            for (MetaverseListener listener : new ArrayList<>(listeners)) {
                listener.onChannelsUpdated();
            }
        }
        else {
            if (cache) {
                ChatDatabase.instance.deleteSetting("fixed_metaverse_channels_key");
            }

            if (rooms != null) {
                rooms.clear();
            }
        }
    }

    /**
     * Works like updateChannels but keys rooms by id, uses its own cache key and notifies no
     * listeners.
     */
    public static void updateRooms(JSONArray rooms, boolean cache) {
        Map<String, MetaverseRoom> localRooms = Metaverse.rooms;
        if (rooms != null) {
            if (cache) {
                ChatDatabase.instance.setStringSetting("metaverse_rooms_key", rooms.toString());
            }

            localRooms.clear();

            for (int i = 0; i < rooms.length(); i++) {
                try {
                    MetaverseRoom metaverseRoom = new MetaverseRoom(rooms.getJSONObject(i));
                    if (!metaverseRoom.id.isEmpty()) {
                        localRooms.put(metaverseRoom.id, metaverseRoom);
                    }
                }
                catch (JSONException ignored) { ignored.printStackTrace(); }
            }
        }
        else {
            if (cache) {
                ChatDatabase.instance.deleteSetting("metaverse_rooms_key");
            }

            if (localRooms != null) {
                localRooms.clear();
            }
        }
    }

}
