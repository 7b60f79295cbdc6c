package tv.ip.my.activities;

/**
 * A listener registered in HostActivity.listeners. NotifyListenersRunnable calls it with the
 * time value and the flag it carries, before the host refreshes its cloud-stream and live-info UI.
 */
public interface Refreshable {
    void onRefresh(long time, boolean flag);
}
