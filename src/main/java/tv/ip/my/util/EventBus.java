/*
 * A process-wide Observable that marks itself changed and notifies its observers of each posted
 * event, one post at a time.
 */
package tv.ip.my.util;

import java.util.Observable;

public final class EventBus extends Observable {
    public static final EventBus instance = new EventBus();

    public void post(Object ev) {
        synchronized (this) {
            setChanged();
            notifyObservers(ev);
        }
    }
}
