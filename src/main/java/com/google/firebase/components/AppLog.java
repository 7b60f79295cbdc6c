package com.google.firebase.components;

import tv.ip.my.util.Logger;

/**
 * App log helpers.
 */
public final class AppLog {
    private AppLog() {
    }

    /** Logs an analytics message; the level is the caller's verbosity, all go to the app log. */
    public static void log(String tag, int level, String message) {
        Logger.log(tag, message);
    }

    /** The device details text of a report, as it is. */
    public static String deviceDetails(String details) {
        return details;
    }
}
