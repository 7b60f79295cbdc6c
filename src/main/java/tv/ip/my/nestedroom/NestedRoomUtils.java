package tv.ip.my.nestedroom;

import com.google.android.material.sidesheet.a_2;
import com.google.firebase.components.l;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.o;

public abstract class NestedRoomUtils {
    public static NestedRoomConfig config = new NestedRoomConfig("");
    public static NestedRoomListener nestedRoomListener;
    public static boolean nestedEnabled;

    /**
     * Returns the configured main room only when nested is a key in rooms, otherwise "".
     */
    public static final String getMainRoomOf(String nested) {
        a_2.i("nested", nested);
        return NestedRoomUtils.config.rooms.get(nested) != null ? NestedRoomUtils.config.mainRoom : "";
    }

    /**
     * Builds the return entry first, then the configured rooms in map order. ignoreConfig bypasses
     * both allow flags.
     */
    public static final List getOtherRooms(String currentRoom, String returnText, boolean ignoreConfig) {
        a_2.i("currentRoom", currentRoom);
        a_2.i("returnText", returnText);
        List mutable = new ArrayList();
        if (okhttp3.internal.platform.a_2.o()) {
            if (ignoreConfig || NestedRoomUtils.config.allowReturn) {
                mutable.add(new NestedRoom(NestedRoomUtils.config.mainRoom, returnText));
            }
            if (ignoreConfig || NestedRoomUtils.config.allowChange) {
                mutable.addAll(o.v0(NestedRoomUtils.config.rooms.values()));
            }
        }
        // Remove the current room, compacting the list in place
        kotlin.ranges.b_2 indices = new kotlin.ranges.c_2(0, l.B(mutable), 1).iterator();
        int size = 0;
        while (indices.k) {
            int index = indices.b();
            Object element = mutable.get(index);
            NestedRoom nestedRoom = (NestedRoom) element;
            a_2.i("it", nestedRoom);
            if (!a_2.b(nestedRoom.channel, currentRoom)) {
                if (size != index) {
                    mutable.set(size, element);
                }
                size++;
            }
        }
        // Removes the leftover tail entries from the end back to index size.
        if (size < mutable.size()) {
            int last = l.B(mutable);
            if (size <= last) {
                while (true) {
                    mutable.remove(last);
                    if (last == size) {
                        break;
                    }
                    last--;
                }
            }
        }
        return o.v0(mutable);
    }
}
