/*
 * Holds the room directory for the chat client: server lists, rooms keyed by display name,
 * categories by id, and a per-category sorted index of rooms. Room and category JSON arrives
 * through loadRooms and loadCategories, either from network responses or from strings saved in
 * ChatDatabase. loadFromCache replays the saved copies in that order before rebuildRoomIndex
 * groups rooms under their listed categories. filterRooms reads that index to build flat or
 * grouped lists, while pickServerUrl and pickMeetServerUrl hash a room name to choose a server.
 * fetchRooms and fetchCategories start the network requests, or a device login when no token is
 * present yet.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.compose.ui.node.RoomCacheComparator;
import com.google.gson.Gson;
import tv.ip.box.R;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.FilterOption;
import tv.ip.my.nestedroom.NestedRoomUtils;
import tv.ip.my.room.RoomCard;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NotificationType;

public final class ServerRoomCache {
    public final long mMaxCacheAgeMs = TimeUnit.HOURS.toMillis(2);
    public final long mOneHourMs = TimeUnit.HOURS.toMillis(1);
    public final long mFifteenMinutesMs = TimeUnit.MINUTES.toMillis(15);

    /**
     * Connection urls of the form host:port, filled alongside serverHosts so that entry i of each
     * list comes from the same server entry and port.
     */
    public final ArrayList<String> serverUrls;

    /**
     * Meet counterpart of serverUrls, loaded by loadMeetServers and preferred for rooms whose name
     * ends in -m whenever it is non-empty.
     */
    public final ArrayList<String> meetServerUrls;

    /**
     * Host names matching serverUrls index for index; because the sizes are equal, the same room
     * picks the same position in both lists.
     */
    public final ArrayList<String> serverHosts;

    public final ArrayList<String> meetServerHosts;

    /**
     * Rooms keyed by display name in insertion order; replaced wholesale only when a rooms payload
     * has at least one entry.
     */
    public final LinkedHashMap<String, TopicRecord> roomsByTopic;
    /**
     * Categories by id; loadRooms fills it with null placeholders for every referenced id, and
     * loadCategories later replaces them with details, so lookups must tolerate null values.
     */
    public final LinkedHashMap<Long, FilterOption> categoriesById;

    /**
     * Fallback group for rooms with no listed category; its Long.MAX_VALUE id is what filterRooms
     * treats as not a specific category.
     */
    public final FilterOption uncategorized;

    public final RoomCacheComparator roomComparator;

    public final RoomCacheComparator categoryComparator;

    /**
     * Rooms grouped by category, rebuilt by rebuildRoomIndex; a room appears once under each
     * listed category it belongs to.
     */
    public final TreeMap<FilterOption, TreeSet<TopicRecord>> roomsByCategory;

    /**
     * Daily message limit from the rooms config; -1 when absent.
     */
    public int msgPerDay = -1;

    public boolean attachmentDisabled = false;

    public int txDuration = 0;

    /**
     * Set once loadFromCache has run and cleared by reset; unforced cache loads are skipped while
     * it is true.
     */
    public boolean loaded = false;

    /**
     * Callback kept when fetchCategories had to request a login instead of sending the request.
     */
    public GroupListener pendingCategoriesCallback;

    public GroupListener pendingRoomsCallback;

    public long lastLoadTime;

    /**
     * When true, getTimeToExpiry restarts a room's transmission allowance once it drops to 1000 or
     * less.
     */
    public boolean expiryEnabled;

    public ServerRoomCache(Context context) {
        serverUrls = new ArrayList<>();
        meetServerUrls = new ArrayList<>();
        serverHosts = new ArrayList<>();
        meetServerHosts = new ArrayList<>();
        roomsByTopic = new LinkedHashMap<>();
        categoriesById = new LinkedHashMap<>();
        uncategorized = new FilterOption(Long.MAX_VALUE, context.getString(R.string.without_category),
                true, false);
        new FilterOption(Long.MAX_VALUE, context.getString(R.string.all_categories), false, true);

        roomComparator = new RoomCacheComparator(5);

        categoryComparator = new RoomCacheComparator(6);
        roomsByCategory = new TreeMap<>(categoryComparator);

        // reset also reloads the meet server lists from storage, so ChatDatabase.instance must
        // already exist when this cache is constructed.
        reset();
    }

    // Expands "host[:firstPort[:lastPort]]" into one url per port; every port after the first gets a lettered host alias.
    public static void expandServerRange(String serverEntry, List<String> urls, List<String> hosts) {
        // Example: srv.chat.example:5000:5002 yields urls srv.chat.example:5000 through :5002 and
        // hosts srv.chat.example, srv-a.chat.example, srv-b.chat.example. A bare host gives one
        // url with port 0, a lastPort below firstPort adds nothing, and a non-numeric port throws
        // NumberFormatException.
        String[] parts = serverEntry.split(":");
        String host = parts[0];
        int start = 0, end = 0;
        if (parts.length > 1) {
            start = end = Integer.parseInt(parts[1]);
        }
        if (parts.length > 2) {
            end = Integer.parseInt(parts[2]);
        }
        String hostBase = host.replace(".chat.example", "");
        int index = 0;
        for (int i = start; i <= end; i++, index++) {
            urls.add(host + ":" + i);
            if (index == 0) {
                hosts.add(host);
            } else {
                hosts.add(hostBase + "-" + ((char) ('a' + index - 1)) + ".chat.example");
            }
        }
    }

    /**
     * Rebuilds both target lists from a JSON array of server entries; a JSONException for one
     * element is printed and that element skipped, but parse errors thrown by expandServerRange
     * are not caught here.
     */
    public static void parseServerArray(JSONArray array, List<String> urls, List<String> hosts) {
        urls.clear();
        hosts.clear();
        for (int i = 0; i < array.length(); i++) {
            try {
                expandServerRange(array.getString(i), urls, hosts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a room to a stable index below count by fingerprinting its topic with any -l or -m
     * suffix removed, so room-l, room-m and room land on the same index for lists of equal size.
     * count must be non-zero, which callers ensure by returning early on empty lists.
     */
    public static int pickIndex(int count, String roomTopic) {
        String hashKey = (roomTopic.endsWith("-l") || roomTopic.endsWith("-m"))
                ? roomTopic.substring(0, roomTopic.length() - 2) : roomTopic;
        return FileUtils.computeFingerprint(hashKey) % count;
    }

    public static void clearSetting(String key) {
        ChatDatabase.instance.incrementSentMessagesCount(key);
    }

    /**
     * Replaces all categories with those in the array, keeping only positive ids; a missing id
     * reads as 0 and is dropped, and a repeated id keeps the later entry. Network data is saved
     * under ROOM_DATA_CATEGORY_KEY, and a null array from the network deletes that saved copy.
     */
    public void loadCategories(JSONArray jsonArray, boolean fromCache) throws JSONException {
        categoriesById.clear();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FilterOption filterOption = new FilterOption();
                filterOption.id = 0L;
                filterOption.showInList = false;
                filterOption.showInFilter = false;
                if (obj != null) {
                    filterOption.id = obj.optLong("id", 0);
                    filterOption.name = obj.optString("name", "");
                    filterOption.showInList = obj.optBoolean("show_in_list", false);
                    filterOption.showInFilter = obj.optBoolean("show_in_filter", false);
                }
                if (filterOption.id > 0) {
                    categoriesById.put(filterOption.id, filterOption);
                }
            }
            if (!fromCache)
                ChatDatabase.instance.setStringSetting("ROOM_DATA_CATEGORY_KEY",
                        jsonArray.toString());
        } else {
            if (!fromCache)
                ChatDatabase.instance.deleteSetting("ROOM_DATA_CATEGORY_KEY");
        }
    }

    /**
     * Parses a rooms payload whose server and rooms arrays are required, since getJSONArray throws
     * without them. An empty server array keeps the previous urls, and an empty rooms array keeps
     * the previous rooms and categories. The payload is saved under ROOM_DATA_KEY in both cases,
     * while the load timestamp is written only for network data.
     */
    public void loadRooms(JSONObject json, boolean fromCache) throws JSONException {
        if (json == null)
            return;

        JSONArray servers = json.getJSONArray("server");
        if (servers.length() > 0) {
            parseServerArray(servers, serverUrls, serverHosts);
        }

        JSONObject config = json.optJSONObject("config");
        if (config != null) {
            config.optInt("msg_delay", 0);
            msgPerDay = config.optInt("msg_per_day", -1);
            attachmentDisabled = config.optBoolean("attachment_disabled", false);
            txDuration = config.optInt("tx_duration", 0);
            config.optInt("tx_interval", 0);
        }

        JSONArray topics = json.getJSONArray("rooms");
        if (topics.length() > 0) {
            roomsByTopic.clear();

            categoriesById.clear();
            for (int i = 0; i < topics.length(); i++) {
                JSONObject data = topics.getJSONObject(i);
                TopicRecord topicObj = new TopicRecord();
                topicObj.childTopics = new LinkedHashSet<>();
                topicObj.parentTopics = new LinkedHashSet<>();
                topicObj.relatedTopics = new LinkedHashSet<>();
                topicObj.name = data.optString("name", "");
                topicObj.topic = data.optString("topic", topicObj.name);
                topicObj.isPinned = data.optBoolean("enable_csm", false);
                topicObj.isLocked = data.optBoolean("enable_avconf", false);
                topicObj.isVisible = data.optBoolean("enable_metaverse", false);
                JSONArray opers = data.optJSONArray("oper");
                if (opers != null) {
                    int size = opers.length();
                    for (int j = 0; j < size; j++) {
                        String op = opers.optString(j, "");
                        topicObj.childTopics.add(op);
                        // A room is marked default when any operator nick equals the user's own
                        // nick, ignoring case.
                        if (op.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
                            topicObj.isDefault = true;
                        }
                    }
                }

                JSONArray categories = data.optJSONArray("category_ids");
                if (categories != null) {
                    int size = categories.length();
                    for (int j = 0; j < size; j++) {
                        long categoryId = categories.optLong(j, -1);
                        if (categoryId > 0) {
                            topicObj.parentTopics.add(categoryId);
                        }
                    }
                }

                JSONArray cardsList = data.optJSONArray("cards");
                if (cardsList != null) {
                    Gson gson = new Gson();
                    for (int j = 0; j < cardsList.length(); j++) {
                        String json2 = cardsList.optJSONObject(j).toString();
                        final RoomCard card = gson.fromJson(
                                json2, RoomCard.class);
                        topicObj.relatedTopics.add(card);
                    }
                }

                // Rooms are keyed by display name, so two entries with the same display name leave
                // only the later one.
                roomsByTopic.put(topicObj.getDisplayName(), topicObj);

                // Category details are fetched later; only the ids are known here.
                for (Object id : topicObj.parentTopics) {
                    categoriesById.put((Long) id, null);
                }
            }
        }

        ChatDatabase.instance.setStringSetting("ROOM_DATA_KEY", json.toString());

        if (!fromCache)
            ChatDatabase.instance.setLongSetting("ROOM_DATA_LAST_LOAD_TS_V2_KEY",
                    System.currentTimeMillis());
    }

    /**
     * Rooms must load before categories: loadRooms clears categoriesById and inserts null
     * placeholders, and loadCategories then replaces them with the saved details. Without saved
     * categories the placeholders stay null, and rebuildRoomIndex files every room as
     * uncategorized.
     */
    public void loadFromCache(boolean force) throws JSONException {
        if (force || !loaded) {
            String json = ChatDatabase.instance.getStringSetting("ROOM_DATA_KEY");
            if (json != null) {
                loadRooms(new JSONObject(json), true);
            }

            json = ChatDatabase.instance.getStringSetting("ROOM_DATA_CATEGORY_KEY");
            if (json != null) {
                loadCategories(new JSONArray(json), true);
            }

            rebuildRoomIndex();

            loaded = true;
        }
    }

    /**
     * Assigns each room to every referenced category that is known and shown in list; ids still
     * mapped to null are ignored. Each group is a TreeSet ordered by roomComparator, so rooms that
     * compare as equal collapse into one entry.
     */
    public void rebuildRoomIndex() {
        roomsByCategory.clear();
        for (Map.Entry<String, TopicRecord> topic : roomsByTopic.entrySet()) {
            TopicRecord record = topic.getValue();

            FilterOption category;

            boolean exists = false;
            for (Object id : record.parentTopics) {
                category = categoriesById.get(id);
                if (category != null && category.showInList) {
                    if (roomsByCategory.get(category) == null) {
                        roomsByCategory.put(category, new TreeSet<>(roomComparator));
                    }
                    TreeSet<TopicRecord> topics = roomsByCategory.get(category);
                    Objects.requireNonNull(topics);
                    topics.add(record);
                    exists = true;
                }
            }

            // Rooms without any listed category go under "without category".
            if (!exists) {
                category = uncategorized;
                if (roomsByCategory.get(category) == null) {
                    TreeSet<TopicRecord> topics = new TreeSet<>(roomComparator);
                    topics.add(record);
                    roomsByCategory.put(category, topics);
                } else {
                    roomsByCategory.get(category)
                            .add(record);
                }
            }
        }
    }

    /**
     * Looks up each id's name, skipping ids without details, and joins the names with " | "; for
     * example, two known categories give "Name1 | Name2". The TreeSet orders names by
     * ModelComparator and drops any it compares as equal.
     */
    public String formatCategoryNames(Set<Long> categoryIds) {
        if (categoryIds.isEmpty()) return "";
        TreeSet<String> names = new TreeSet<>(new ModelComparator(1, this));
        for (Long id : categoryIds) {
            FilterOption options = categoriesById.get(id);
            if (options == null) continue;
            names.add(options.name);
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = names.iterator();
        while (iterator.hasNext()) {
            sb.append(iterator.next());
            if (iterator.hasNext()) sb.append(" | ");
        }
        return sb.toString();
    }

    /**
     * Nested room names resolve to their main room's record; names with no main room are looked up
     * as given.
     */
    public TopicRecord findRoom(String roomName) {
        String mainRoomName = NestedRoomUtils.getMainRoomOf(roomName);
        return mainRoomName.isEmpty() ? roomsByTopic.get(roomName) : roomsByTopic.get(mainRoomName);
    }

    /**
     * Without byCategory, returns rooms whose topic contains nameFilter ignoring case; with no
     * filter the stored records themselves are added rather than copies, so changes to them reach
     * the cache. With byCategory, walks the index in categoryComparator order and returns labelled
     * copies, so a room listed under two categories appears twice.
     */
    public ArrayList<TopicRecord> filterRooms(boolean byCategory, FilterOption category, String nameFilter) {
        ArrayList<TopicRecord> rooms = new ArrayList<>();
        if (!byCategory) {
            if (nameFilter != null && nameFilter.length() > 0) {
                for (TopicRecord record : roomsByTopic.values()) {
                    final TopicRecord copy = new TopicRecord(record);
                    if (copy.topic.toLowerCase()
                            .contains(nameFilter.toString().toLowerCase())) {
                        rooms.add(copy);
                    }
                }
            } else {
                rooms.addAll(roomsByTopic.values());
            }
        } else {
            for (FilterOption id : roomsByCategory.keySet()) {
                if (id == null) continue;
                TreeSet<TopicRecord> records = roomsByCategory.get(id);
                if (records == null) continue;
                int index = 0;
                for (TopicRecord record : records) {
                    final TopicRecord copy = new TopicRecord(record);
                    // Long.MAX_VALUE is the id of the "all categories" and "without category" options.
                    if (category != null) {
                        Long categoryId = category.id;
                        if (!categoryId.equals(Long.MAX_VALUE)) {
                            // When a specific category was chosen, skip records in filter-visible
                            // groups other than that category if it is itself listed, and skip any
                            // record that does not reference its id.
                            if (id.showInFilter && category.showInList && !category.equals(id)) continue;
                            if (!copy.parentTopics.contains(categoryId)) continue;
                        }
                    }
                    if ((nameFilter != null) && nameFilter.length() > 0 &&
                            !copy.topic.toLowerCase().contains(nameFilter.toString().toLowerCase())) {
                        continue;
                    }
                    // index counts only records that passed the filters, so the first shown record
                    // of each group is flagged hidden whenever categories are known.
                    if ((index == 0) && !categoriesById.isEmpty()) {
                        copy.hidden = true;
                    }
                    copy.header = id.name;
                    rooms.add(copy);
                    ++index;
                }
            }
        }

        return rooms;
    }

    /**
     * Chooses a connection url for a room, preferring meet servers for -m rooms when any exist. On
     * an empty list it forces one cache reload. urls aliases the field, which parseServerArray
     * refills in place, so the second check sees the reloaded entries. Returns an empty string if
     * none are available.
     */
    public String pickServerUrl(String roomName) {
        String mainRoomName = NestedRoomUtils.getMainRoomOf(roomName);
        if (!mainRoomName.isEmpty()) {
            roomName = mainRoomName;
        }
        ArrayList<String> urls = serverUrls;
        if (roomName.endsWith("-m") && !meetServerUrls.isEmpty()) {
            urls = meetServerUrls;
        }
        if (urls.isEmpty()) {
            try {
                loadFromCache(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (urls.isEmpty()) {
                return "";
            }
        }
        int index = pickIndex(urls.size(), roomName);
        return urls.get(index);
    }

    /**
     * Same selection as pickServerUrl but over the host lists; since hosts and urls are built in
     * step, a room gets the host matching its url.
     */
    public String pickMeetServerUrl(String roomName) {
        String mainRoomName = NestedRoomUtils.getMainRoomOf(roomName);
        if (!mainRoomName.isEmpty()) {
            roomName = mainRoomName;
        }
        ArrayList<String> hosts = serverHosts;
        if (roomName.endsWith("-m") && !meetServerHosts.isEmpty()) {
            hosts = meetServerHosts;
        }
        if (hosts.isEmpty()) {
            try {
                loadFromCache(true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (hosts.isEmpty()) {
                return "";
            }
        }
        int index = pickIndex(hosts.size(), roomName);
        return hosts.get(index);
    }

    /**
     * Returns the remaining transmission time as txDuration times 1000 minus the stored usage,
     * clamped at 0. Example: txDuration 60 and usage 59500 give 500; with expiryEnabled set, the
     * usage is reset and 60000 is returned instead.
     */
    public long getTimeToExpiry(String roomName) {
        long timeToExpiry = txDuration * 1000
                - ChatDatabase.instance.getTxSecondsUsed(roomName);
        if ((timeToExpiry <= 1000) && expiryEnabled) {
            ChatDatabase.instance.resetTxSecondsUsed(roomName);
            timeToExpiry = txDuration * 1000;
        }
        if (timeToExpiry < 0) {
            timeToExpiry = 0;
        }
        return timeToExpiry;
    }

    /**
     * Clears every list, map and config value back to defaults, then reloads meet servers from
     * storage without re-saving them.
     */
    public void reset() {
        serverUrls.clear();
        meetServerUrls.clear();
        serverHosts.clear();
        meetServerHosts.clear();
        roomsByTopic.clear();
        categoriesById.clear();
        roomsByCategory.clear();
        msgPerDay = -1;
        attachmentDisabled = false;
        txDuration = 0;
        loaded = false;
        loadMeetServers(ChatDatabase.instance.getStringSetting("GLOBAL_DB_ROOM_MEET_SERVER_LIST_KEY"), false);
    }

    /**
     * Requests the full room list with cards, passing the device token in the query; without a
     * token it starts a device login and parks the callback in pendingRoomsCallback instead.
     */
    public void fetchRooms(GroupListener callback) {
        ChatController controller = ChatController.instance;
        NotificationClient dataStore = controller.dataStore;
        GroupResponseHandler handler = new GroupResponseHandler(this, callback, 0);
        String masToken = dataStore.deviceToken;
        if (masToken == null) {
            // No token yet: ask for one and keep the callback pending
            dataStore.loginDevice(dataStore.deviceId, dataStore.secret);
            pendingRoomsCallback = callback;
        } else {
            dataStore.sendGETUnauthorized(String.format("/room/user?list_all=true&mas_token=%s&with_cards=true", masToken),
                    NotificationType.NOTIFICATION_GET_ROOMS, handler);
        }
    }

    public void fetchCategories(GroupListener callback) {
        // With no category ids known there is nothing to fetch: the saved categories are deleted,
        // the index is rebuilt so all rooms fall under uncategorized, the cache is marked
        // complete, and the callback is answered synchronously.
        if (categoriesById.isEmpty()) {
            try {
                loadCategories(null, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rebuildRoomIndex();

            ChatDatabase.instance.setBooleanSetting("ROOM_CACHE_IS_COMPLETE", Boolean.TRUE);

            callback.onGroupsChanged(filterRooms(true, null, null));
            return;
        }

        ChatController controller = ChatController.instance;
        NotificationClient dataStore = controller.dataStore;
        Set<Long> categoryIds = categoriesById.keySet();
        String realm = controller.settings.getRealm();
        GroupResponseHandler handler = new GroupResponseHandler(this, callback, 1);
        // This branch checks the session token, not the device token used by fetchRooms.
        if (dataStore.sessionToken == null) {
            // No token yet: ask for one and keep the callback pending
            dataStore.loginDevice(dataStore.deviceId, dataStore.secret);
            pendingCategoriesCallback = callback;
        } else {
            // Each known id is appended as its own category_ids query parameter; for example, ids
            // 3 and 7 add category_ids=3&category_ids=7.
            Uri uri = Uri.parse(String.format("/room/category?realm=%s", realm));
            for (Long id : categoryIds) {
                uri = uri.buildUpon().appendQueryParameter("category_ids", String.valueOf(id)).build();
            }
            dataStore.sendGETUnauthorized(uri.toString(), NotificationType.NOTIFICATION_GET_ROOM_CATEGORIES_DETAILS, handler);
        }
    }

    /**
     * Null, empty or malformed input is treated as an empty array, which clears both meet lists.
     * With save set, a non-empty array is stored, or the stored copy is deleted when the array is
     * empty.
     */
    public void loadMeetServers(String jsonArrayStr, boolean save) {
        if (jsonArrayStr == null || jsonArrayStr.isEmpty()) {
            jsonArrayStr = "[]";
        }

        JSONArray jsonArray = new JSONArray();
        try {
            jsonArray = new JSONArray(jsonArrayStr);
        } catch (JSONException oe) {
            ;
        }

        jsonArray.toString();
        if (jsonArray.length() > 0) {
            parseServerArray(jsonArray, meetServerUrls, meetServerHosts);
            if (save) {
                ChatDatabase.instance.setStringSetting("GLOBAL_DB_ROOM_MEET_SERVER_LIST_KEY", jsonArray.toString());
            }
        } else {
            meetServerUrls.clear();
            meetServerHosts.clear();
            if (save) {
                ChatDatabase.instance.deleteSetting("GLOBAL_DB_ROOM_MEET_SERVER_LIST_KEY");
            }
        }
    }
}
