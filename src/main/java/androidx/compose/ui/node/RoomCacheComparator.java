package androidx.compose.ui.node;

import java.util.Comparator;

import tv.ip.my.model.FilterOption;
import tv.ip.my.room.TopicRecord;

/**
 * Comparators of the room cache: kind 5 orders rooms (pinned first, then by name), kind 6 orders
 * categories by their own order (name).
 */
public final class RoomCacheComparator implements Comparator {
    public final int kind;

    public RoomCacheComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        if (this.kind == 5) {
            TopicRecord r1 = (TopicRecord) first;
            TopicRecord r2 = (TopicRecord) second;
            if (r1.isPinned != r2.isPinned) {
                return r1.isPinned ? -1 : 1;
            }
            int byName = r1.getDisplayName().compareToIgnoreCase(r2.getDisplayName());
            return byName != 0 ? byName : r1.getDisplayName().compareTo(r2.getDisplayName());
        }
        return ((FilterOption) first).compareTo(second);
    }
}
