package tv.ip.my.util;

import java.util.Observable;

/** Tells its observers when the network state changes; one instance for the app. */
public class NetworkObservable extends Observable {
    private static NetworkObservable instance;

    public static synchronized NetworkObservable getInstance() {
        if (instance == null) {
            instance = new NetworkObservable();
        }
        return instance;
    }

    /** Notifies every observer, passing data along. */
    public void notifyNetworkChanged(Object data) {
        setChanged();
        notifyObservers(data);
    }
}
