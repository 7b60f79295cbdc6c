/*
 * The owner's expected type depends on mode: mode 0 needs a HttpTransferCallback whose target is a
 * ChatController, and other modes need an AppBroadcastReceiver whose owner is an
 * AudioRouteController.
 */
package tv.ip.my.controller;

import java.util.List;

import tv.ip.my.model.MediaItem;

/**
 * mode 0 passes the payload and event of a HttpTransferCallback owner to every listener. Other modes
 * refresh the call state. For event 2 while busy, they also refresh the audio route.
 */
public final class ListenerTask implements Runnable {
    public final Object owner;
    public final int event;
    public final int mode;

    public ListenerTask(int event, int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Listeners are notified while holding the list's lock, so changes made under the
                // same lock wait until the loop ends.
                synchronized (((ChatController) ((HttpTransferCallback) owner).target).listeners) {
                    if (((ChatController) ((HttpTransferCallback) owner).target).listeners != null && !((ChatController) ((HttpTransferCallback) owner).target).listeners.isEmpty()) {
                        for (ClientListener l : (List<ClientListener>) ((ChatController) ((HttpTransferCallback) this.owner).target).listeners) {
                            if (l != null) {
                                l.onMediaItemChanged((MediaItem) ((HttpTransferCallback) owner).payload, event);
                            }
                        }
                    }
                }
                break;
            default:
                // Runs for every mode except 0; the route refresh below needs both event 2 and a
                // busy controller.
                ChatController.instance.notifyCallState();
                if (event == 2 && ChatController.instance.isBusy()) {
                    ((AudioRouteController) ((androidx.appcompat.app.AppBroadcastReceiver) owner).owner).refreshRoute();
                }
                break;
        }
    }
}
