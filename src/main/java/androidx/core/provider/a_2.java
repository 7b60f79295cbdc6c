package androidx.core.provider;

import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.chat.fragments.ProfileFragment;

/**
 * Runnable posted to the main thread by a response handler: the kind in k picks the action, l is
 * the handler (or other target) and m, n are the values it passes on (action and reply or error).
 */
public final class a_2 implements Runnable {
    public final int k;
    public final Object l;
    public final Object m;
    public final Object n;

    public a_2(int kind, Object target, Object first, Object second) {
        this.k = kind;
        this.l = target;
        this.m = first;
        this.n = second;
    }

    @Override
    public final void run() {
        switch (this.k) {
            case 13:
                // The profile reply fills the profile views.
                ProfileFragment.applyProfile((ProfileFragment) ((ResponseHandler) this.l).target, this.n);
                return;
            case 14:
                // The profile request failed: the fragment shows its no-profile state.
                ((ProfileFragment) ((ResponseHandler) this.l).target).showEmptyState();
                return;
            default:
                return;
        }
    }
}
