package tv.ip.my.nestedroom;

import androidx.core.text.JsonModel;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

/**
 * Room switching settings. Without a parsed object, mainRoom stays "", rooms stays empty and both
 * flags stay false.
 */
public final class NestedRoomConfig extends JsonModel {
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
                // Missing keys give "" for strings and false for booleans instead of failing.
                String optString = jSONObject.optString("main");
                Intrinsics.checkNotNullExpressionValue(optString, "json.optString(\"main\")");
                this.mainRoom = optString;
                int i2 = 0;
                JSONArray optJSONArray = jSONObject.optJSONArray("rooms");
                if (optJSONArray != null) {
                    int length = optJSONArray.length();
                    while (i2 < length) {
                        int i3 = i2 + 1;
                        // A non-object element makes getJSONObject throw, and the constructor
                        // rethrows that unchecked.
                        JSONObject optJSONObject = optJSONArray.getJSONObject(i2);
                        if (optJSONObject != null) {
                            String optString2 = optJSONObject.optString("c");
                            String optString3 = optJSONObject.optString("n");
                            Intrinsics.checkNotNullExpressionValue(optString2, "channel");
                            Intrinsics.checkNotNullExpressionValue(optString3, "name");
                            // Keyed by channel. A repeated channel replaces the earlier room but
                            // keeps its original position in iteration order.
                            this.rooms.put(optString2, new NestedRoom(optString2, optString3));
                        }
                        i2 = i3;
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
