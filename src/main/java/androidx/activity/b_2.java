package androidx.activity;

import android.app.Activity;

import tv.ip.my.chat.fragments.RoomCacheHolder;
import tv.ip.my.chat.fragments.RoomListFragment;

/**
 * Runnable posted to the main thread; the kind in a picks the action on the target in b. Kinds
 * without a case here (18, 20, 24) do nothing when run.
 */
public final class b_2 implements Runnable {
    public final int a;
    public final Object b;

    public b_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 17:
                // The web view was dismissed: the screen closes.
                ((Activity) this.b).finish();
                return;
            case 23:
                // A refresh fetches the rooms whatever the age of the cached ones.
                RoomCacheHolder.roomCache.fetchRooms((RoomListFragment) this.b);
                return;
            default:
                return;
        }
    }
}
