/*
 * Runs one of two audio route steps for an AudioRouteController, chosen by kind: 0 keeps the audio
 * mode at 3 while the controller reports busy, and any other kind turns Bluetooth SCO off and
 * clears scoPending.
 */
package tv.ip.my.controller;

public final class BluetoothScoRunnable implements Runnable {
    public final int kind;
    public final AudioRouteController manager;

    public BluetoothScoRunnable(AudioRouteController manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (ChatController.instance
                        .isBusy()) {
                    if (manager.audioManager.getMode() != 3) {
                        manager.audioManager.setMode(3);
                    }
                    // Removing the delayed task before posting keeps at most one copy queued on
                    // this handler, so repeated runs push it back by one second instead of
                    // stacking.
                    manager.mainHandler.removeCallbacks(manager.delayedTask);
                    manager.mainHandler.postDelayed(manager.delayedTask, 1000L);
                }
                break;
            default:
                manager.audioManager.setBluetoothScoOn(false);
                manager.audioManager.stopBluetoothSco();
                manager.scoPending = false;
                break;
        }
    }
}
