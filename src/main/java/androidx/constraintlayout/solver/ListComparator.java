package androidx.constraintlayout.solver;

import android.hardware.Camera;
import android.util.Size;

import java.util.Comparator;

import tv.ip.my.activities.CountryItem;
import tv.ip.my.model.User;
import tv.ip.my.chat.fragments.StatusInfo;

/**
 * Comparator that picks its ordering by its kind; owner is the screen that sorts. Kinds without
 * a case here (4, 11, 12) keep the list in its order.
 */
public final class ListComparator implements Comparator {
    public final int kind;
    public final Object owner;

    public ListComparator(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            case 3:
                // Countries by name.
                return ((CountryItem) first).name.compareToIgnoreCase(((CountryItem) second).name);
            case 5:
                // Users by the name shown, which the list sets to the nick when empty.
                return ((User) first).getDisplayName().compareToIgnoreCase(((User) second).getDisplayName());
            case 8: {
                // Camera2 sizes, largest area first, so the first that fits is the largest.
                Size s1 = (Size) first;
                Size s2 = (Size) second;
                return Long.compare((long) s2.getWidth() * s2.getHeight(), (long) s1.getWidth() * s1.getHeight());
            }
            case 9: {
                // Camera preview sizes, largest area first.
                Camera.Size s1 = (Camera.Size) first;
                Camera.Size s2 = (Camera.Size) second;
                return Long.compare((long) s2.width * s2.height, (long) s1.width * s1.height);
            }
            case 10:
                // Chosen options in the order of their index.
                return Integer.compare(((StatusInfo) first).index, ((StatusInfo) second).index);
            default:
                return 0;
        }
    }
}
