/*
 * A deferred call that passes the stored room id to MetaverseRoomFragment.openRoom. It reads the
 * handler's target only when it runs, not at construction.
 */
package tv.ip.my.metaverse;

import tv.ip.my.activities.ResponseHandler;

/**
 * Both actions open the same room. activity.target must be a MetaverseRoomFragment, or the cast
 * throws.
 */
public final class RoomRunnable implements Runnable {

    public final int action;
    public final ResponseHandler activity;
    public final String roomId;

    /**
     * The parameters come in the order handler, id, action, and the id is stored as roomId.
     */
    public RoomRunnable(ResponseHandler activity, String id, int action) {
        this.action = action;
        this.activity = activity;
        roomId = id;
    }

    @Override
    public void run() {
        switch (action) {
            case 0: {
                MetaverseRoomFragment.openRoom((MetaverseRoomFragment)activity.target, roomId);
            }
            break;
            default: {
                MetaverseRoomFragment.openRoom((MetaverseRoomFragment)activity.target, roomId);
            }
            break;
        }
    }
}
