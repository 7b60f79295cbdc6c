/*
 * Logs numbered analytics events through a FirebaseAnalytics instance and keeps one session's
 * timing in mutable fields. startSession resets the counters and logs event 11. endSession closes
 * any open media or background interval, logs event 12 with the totals, then clears the session so
 * that a repeated call does nothing. logResult logs event 3 with a success flag.
 */
package tv.ip.my.util;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsTracker {
    public FirebaseAnalytics analytics;

    public long sessionStart;
    public long mediaRxStart;
    public long backgroundStart;
    public long backgroundTime;
    public long mediaRxTime;
    public String server, networkState;

    /**
     * Drops the event when no analytics instance is set; a failure to name or log the event goes
     * to Logger instead of propagating.
     */
    public void logEvent(int eventId, Bundle bundle) {
        if (analytics == null)
            return;

        try {
            String event = com.google.gson.stream.IntEnumHelpers.analyticsEventName(eventId);
            analytics.logEvent(event, bundle);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void startSession(String rsName) {
        sessionStart = System.currentTimeMillis();
        networkState = rsName;
        mediaRxTime = 0; mediaRxStart = 0;
        backgroundStart = 0; backgroundTime = 0;

        Bundle bundle = new Bundle();
        bundle.putString("server", server);
        bundle.putString("network_state", networkState);
        bundle.putString("datami_state", "NULL");
        logEvent(11, bundle);
    }

    public void endSession() {
        // A sessionStart of zero means no session is open, which is also the state endSession
        // leaves behind.
        if (sessionStart == 0)
            return;

        final long elapsed = System.currentTimeMillis() - sessionStart;
        // Whole seconds: 2500 ms elapsed gives 2, and a clock that moved backwards gives 0.
        final long duration = elapsed <= 0 ? 0 : elapsed / 1000;
        // Open intervals are added in milliseconds, unlike duration.
        final long mediaTime = mediaRxStart > 0 ? System.currentTimeMillis() - mediaRxStart : 0;
        mediaRxTime = mediaRxTime + mediaTime;
        mediaRxStart = 0;

        final long screenTime = backgroundStart > 0 ? System.currentTimeMillis() - backgroundStart : 0;
        backgroundTime = backgroundTime + screenTime;
        backgroundStart = 0;

        Bundle bundle = new Bundle();
        bundle.putString("server", server);
        bundle.putString("network_state", networkState);
        bundle.putString("datami_state", "NULL");
        bundle.putLong("duration", duration);
        bundle.putLong("background_time", backgroundTime);
        bundle.putLong("media_rx_time", mediaRxTime);
        logEvent(12, bundle);

        server = "";
        sessionStart = 0;
        networkState = "";
    }

    public void logResult(boolean success) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        logEvent(3, bundle);
    }
}
