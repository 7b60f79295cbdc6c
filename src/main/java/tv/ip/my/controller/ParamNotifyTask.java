/*
 * Carries four strings captured at construction. When run, it passes them to onRemoteAction on
 * each non-null listener of the ChatController behind owner.target, holding the list's lock for
 * the whole pass.
 */
package tv.ip.my.controller;

import java.util.Iterator;

public final class ParamNotifyTask implements Runnable {
    /**
     * The values reach onRemoteAction as its four arguments, in constructor order.
     */
    public final String value1;
    public final String value2;
    public final String value3;
    public final String value4;
    
    public final HttpTransferCallback owner;
    public ParamNotifyTask(HttpTransferCallback owner, String value1, String value2, String value3, String value4) {
        this.owner = owner;
        this.value1   = value1;
        this.value2 = value2; this.value3 = value3; this.value4 = value4;
    }

    @Override
    public final void run() {
        synchronized (((ChatController) owner.target).listeners) {
            if (((ChatController) owner.target).listeners != null
                    && !((ChatController) owner.target).listeners.isEmpty()) {
                Iterator<ClientListener> iter = ((ChatController) owner.target).listeners.iterator();
                while (iter.hasNext()) {
                    ClientListener l = iter.next();
                    if (l != null) {
                        l.onRemoteAction(value1, value2, value3, value4);
                    }
                }
            }
        }
    }
}
