/*
 * Chat controller whose onInitialized tells listening screens the service is ready. Host screens
 * get onServiceReady, and call screens without an active call stop their proximity sensor and end
 * the call. It then records the analytics session start time if none is set yet.
 */
package tv.ip.my.controller;

import android.app.Application;

import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.CallActivity;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.util.AnalyticsTracker;

public final class MainController extends ChatController {

    public MainController(Application application, ControllerMarker marker) {
        super(application, marker);
    }

    @Override
    public final void onInitialized() {
        synchronized (listeners) {
            if (!listeners.isEmpty()) {
                // Listeners are read as CallbackDispatcher and dispatched on kind; kinds other
                // than 0 and 2 are ignored.
                for (ClientListener dispatcher : listeners) {
                    if (dispatcher != null) {
                        CallbackDispatcher receiver = (CallbackDispatcher)dispatcher;
                        switch(receiver.kind) {
                            case 0:
                                HostActivity activity = (HostActivity)receiver.target;
                                activity.onServiceReady();
                                break;
                            case 2:
                                CallActivity call = (CallActivity)receiver.target;
                                if (!call.isCallActive()) {
                                    call.stopProximitySensor();
                                    call.endCall();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }

        // Tracker errors are caught and dropped, and by then the listeners have already been
        // notified.
        try {
            AnalyticsTracker tracker = getAnalyticsTracker();
            // 0 means no start recorded, so later calls keep the first timestamp.
            if (tracker.sessionStart == 0L) {
                tracker.sessionStart = System.currentTimeMillis();
            }
        } catch (Exception e) {

        }
    }
}
