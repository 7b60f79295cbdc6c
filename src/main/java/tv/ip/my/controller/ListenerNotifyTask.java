/*
 * Built with an HttpTransferCallback whose target must be a ChatController. When run, it walks
 * that controller's listeners under the list's lock and calls onRemoteAction with four nulls on
 * each non-null listener.
 */
package tv.ip.my.controller;

import java.util.Iterator;

/**
 * Notifies every listener of the controller with an empty remote action.
 */
public final class ListenerNotifyTask implements Runnable {
    public final int kind;
    public final HttpTransferCallback owner;
    public ListenerNotifyTask(HttpTransferCallback owner, int kind) {
        this.kind = kind; this.owner = owner;
    }

    private void notifyListeners() {
        // A target that is not a ChatController throws ClassCastException here.
        synchronized (((ChatController) owner.target).listeners) {
            if (((ChatController) owner.target).listeners != null
                    && !((ChatController) owner.target).listeners.isEmpty()) {
                Iterator<ClientListener> iter = ((ChatController) owner.target).listeners.iterator();
                while (iter.hasNext()) {
                    ClientListener l = iter.next();
                    if (l != null) l.onRemoteAction(null, null, null, null);
                }
            }
        }
    }

    @Override public final void run() {
        // The kind does not change the outcome: 0 goes through notifyListeners, and any other
        // value runs the same loop inline.
        switch (kind) {
            case 0:  notifyListeners(); break;
            default:
                synchronized (((ChatController) owner.target).listeners) {
                    if (((ChatController) owner.target).listeners != null
                            && !((ChatController) owner.target).listeners.isEmpty()) {
                        Iterator<ClientListener> iter = ((ChatController) owner.target).listeners.iterator();
                        while (iter.hasNext()) {
                            ClientListener l = iter.next();
                            if (l != null) l.onRemoteAction(null, null, null, null);
                        }
                    }
                }
        }
    }
}
