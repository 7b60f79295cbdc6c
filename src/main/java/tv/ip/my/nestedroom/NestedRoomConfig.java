/*
 * Reads nested-room settings from a JSON string: whether changing rooms and returning are allowed,
 * the main room channel, and the list of rooms keyed by channel. When the parsed object is absent,
 * the defaults stay: empty main room, no rooms and both flags false.
 */
package tv.ip.my.nestedroom;

import androidx.core.text.JsonModel;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class NestedRoomConfig extends JsonModel {
    /**
     * Keyed by channel in array order; a repeated channel replaces the earlier room but keeps its
     * position.
     */
    public final LinkedHashMap rooms;
    public boolean allowChange;
    public boolean allowReturn;
    public String mainRoom;

    public NestedRoomConfig(String str) {
        super(str);
        try {
            this.mainRoom = "";
            this.rooms = new LinkedHashMap();
            JSONObject jSONObject = (JSONObject) this.parsed;
            if (jSONObject != null) {
                jSONObject.optLong("timeout_at");
                this.allowChange = jSONObject.optBoolean("allow_change");
                this.allowReturn = jSONObject.optBoolean("allow_return");
                // optString yields an empty string for a missing key, so mainRoom is never null.
                String optString = jSONObject.optString("main");
                Intrinsics.checkNotNullExpressionValue(optString, "json.optString(\"main\")");
                this.mainRoom = optString;
                int index = 0;
                JSONArray optJSONArray = jSONObject.optJSONArray("rooms");
                if (optJSONArray != null) {
                    int length = optJSONArray.length();
                    while (index < length) {
                        int next = index + 1;
                        // getJSONObject throws if an element is not an object; the exception
                        // escapes through sneakyThrow and construction fails instead of leaving a
                        // partial list.
                        JSONObject room = optJSONArray.getJSONObject(index);
                        if (room != null) {
                            String channel = room.optString("c");
                            String name = room.optString("n");
                            Intrinsics.checkNotNullExpressionValue(channel, "channel");
                            Intrinsics.checkNotNullExpressionValue(name, "name");
                            this.rooms.put(channel, new NestedRoom(channel, name));
                        }
                        index = next;
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
