/*
 * Re-enables the switch view held by the given GroupSwitchCallback when run. Mode 0 falls out of
 * the switch and any other mode returns early, but both paths make the same setEnabled(true) call
 * on that view.
 */
package tv.ip.my.activities;

public final class EnableButtonRunnable
        implements Runnable {
    public final int mode;
    public final GroupSwitchCallback owner;

    public EnableButtonRunnable(GroupSwitchCallback actionController, int mode) {
        this.mode = mode;
        this.owner = actionController;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default: {
                this.owner.switchView.setEnabled(true);
                return;
            }
            case 0: 
        }
        this.owner.switchView.setEnabled(true);
    }
}
