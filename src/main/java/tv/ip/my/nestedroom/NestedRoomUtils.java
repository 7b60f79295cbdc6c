/*
 * Holds the shared nested-room configuration in static fields and answers two questions from it:
 * which main room a nested channel belongs to, and which rooms can be switched to from the current
 * one. The config is replaced by assigning the static field, so each call reads whatever config is
 * current.
 */
package tv.ip.my.nestedroom;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class NestedRoomUtils {
    public static NestedRoomConfig config = new NestedRoomConfig("");
    public static NestedRoomListener listener;
    public static boolean nestedEnabled;

    /**
     * Returns the main room only when nested is a configured room channel. For example, with rooms
     * {a, b} and main m, "a" gives "m", while "m" itself or an unknown channel gives "".
     */
    public static final String getMainRoomOf(String nested) {
        Intrinsics.checkNotNullParameter(nested, "nested");
        return NestedRoomUtils.config.rooms.get(nested) != null ? NestedRoomUtils.config.mainRoom : "";
    }

    /**
     * Lists switch targets: first a return entry (main channel named returnText) when returning is
     * allowed, then the configured rooms in order when changing is allowed; ignoreConfig bypasses
     * both flags. Nothing is added unless PlatformUtil.hasNestedRoom() is true. Entries whose
     * channel equals currentRoom are then removed, and a read-only copy is returned.
     */
    public static final List getOtherRooms(String currentRoom, String returnText, boolean ignoreConfig) {
        Intrinsics.checkNotNullParameter(currentRoom, "currentRoom");
        Intrinsics.checkNotNullParameter(returnText, "returnText");
        List mutable = new ArrayList();
        if (okhttp3.internal.platform.PlatformUtil.hasNestedRoom()) {
            if (ignoreConfig || NestedRoomUtils.config.allowReturn) {
                mutable.add(new NestedRoom(NestedRoomUtils.config.mainRoom, returnText));
            }
            if (ignoreConfig || NestedRoomUtils.config.allowChange) {
                mutable.addAll(CollectionsKt.toList(NestedRoomUtils.config.rooms.values()));
            }
        }
        // Remove the current room, compacting the list in place
        kotlin.collections.IntIterator indices = new kotlin.ranges.IntRange(0, CollectionsKt.getLastIndex(mutable)).iterator();
        // size counts the entries kept so far, and each kept entry moves down to that slot; for
        // example, [m, a, b] with current a becomes [m, b, b] with size 2.
        int size = 0;
        while (indices.hasNext()) {
            int index = indices.nextInt();
            Object element = mutable.get(index);
            NestedRoom nestedRoom = (NestedRoom) element;
            Intrinsics.checkNotNullParameter(nestedRoom, "it");
            if (!Intrinsics.areEqual(nestedRoom.channel, currentRoom)) {
                if (size != index) {
                    mutable.set(size, element);
                }
                size++;
            }
        }
        // Trims the tail from the last index down to size, so the example ends as [m, b]; an empty
        // list skips the loop and stays empty.
        if (size < mutable.size()) {
            int last = CollectionsKt.getLastIndex(mutable);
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
        return CollectionsKt.toList(mutable);
    }
}
