/*
 * Maps its mode to a RoomActivity tab: mode 0 switches to tab 9, mode 1 to tab 8, and any other
 * mode to tab 7.
 */
package tv.ip.my.activities;

import tv.ip.my.util.Action;

public final class RoomCallback implements Action {
    public final int mode;

    public final RoomActivity owner;

    public RoomCallback(RoomActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void execute() {
        switch (this.mode) {
            case 0:
                owner.switchTab(9);
                break;
            case 1:
                owner.switchTab(8);
                break;
            default:
                owner.switchTab(7);
                break;
        }
    }
}
