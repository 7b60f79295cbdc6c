/*
 * Re-enables the held callback's switchView when run; both branches do the same thing, so the mode
 * never changes the effect.
 */
package tv.ip.my.activities;

public final class EnableButtonRunnable2 implements Runnable {
    public final int mode;

    public EnableButtonRunnable2(GroupSwitchCallback groupMemberCallback, int mode) {
        this.mode = mode;
        this.holder = groupMemberCallback;
    }

    public final GroupSwitchCallback holder;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                this.holder.switchView.setEnabled(true);
                return;
            default:
                this.holder.switchView.setEnabled(true);
                return;
        }
    }
}
