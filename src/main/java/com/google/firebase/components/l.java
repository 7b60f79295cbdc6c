package com.google.firebase.components;

import java.util.Arrays;
import java.util.List;

import tv.ip.my.util.Logger;

/**
 * App log helpers and two list one-liners.
 */
public final class l {
    private l() {
    }

    /** Logs an analytics message; the level is the caller's verbosity, all go to the app log. */
    public static void a(String tag, int level, String message) {
        Logger.log(tag, message);
    }

    /** The device details text of a report, as it is. */
    public static String e0(String details) {
        return details;
    }

    /** An unmodifiable list of the elements. */
    public static List K(Object[] elements) {
        return java.util.Collections.unmodifiableList(Arrays.asList(elements));
    }

    /** The index of the last element, -1 for an empty list. */
    public static int B(List list) {
        return list.size() - 1;
    }
}
