/*
 * Calls onError(null) on the Callback held in owner.value of the ChannelListRequest that is the
 * target's context. Both kinds do the same, and the casts throw if those objects have other types.
 */
package tv.ip.my.controller;

import tv.ip.my.channelLists.ChannelListRequest;
import tv.ip.my.cloudStream.Callback;

public final class NotifyRunnable implements Runnable {
    public final int kind;
    public final ResponseCallback target;
    public NotifyRunnable(ResponseCallback target, int kind) {
        this.kind = kind; this.target = target;
    }
    @Override public final void run() {
        switch (kind) {
            case 0:
                ((Callback) ((ChannelListRequest) target.context).owner.value).onError(null);
                break;
            default:
                ((Callback) ((ChannelListRequest) target.context).owner.value).onError(null);
        }
    }
}
