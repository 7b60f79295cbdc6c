/*
 * Delivers a refresh to every non-null Refreshable registered on the HostActivity behind the given
 * CallbackDispatcher, passing the captured time and flag. It then refreshes the cloud stream UI
 * and the live info visibility.
 */
package tv.ip.my.activities;

import java.util.ArrayList;
import java.util.Iterator;

public final class NotifyListenersRunnable implements Runnable {
    public final CallbackDispatcher source;
    public final long time;
    public final boolean flag;

    public NotifyListenersRunnable(CallbackDispatcher callbackDispatcher, long time, boolean flag) {
        this.source = callbackDispatcher;
        this.time = time;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        HostActivity hostActivity = (HostActivity) this.source.target;
        ArrayList listeners = hostActivity.listeners;
        // A null or empty listener list skips only the callbacks; the two UI updates below still
        // run.
        if (listeners != null && !listeners.isEmpty()) {
            Iterator it = hostActivity.listeners.iterator();
            while (it.hasNext()) {
                Refreshable refreshable = (Refreshable) it.next();
                if (refreshable != null) {
                    refreshable.onRefresh(this.time, this.flag);
                }
            }
        }
        hostActivity.refreshCloudStreamUi();
        HostActivity.updateLiveInfoVisibility(hostActivity);
    }
}
