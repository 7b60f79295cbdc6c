package tv.ip.my.controller;

import java.util.concurrent.TimeUnit;

/**
 * Timings of the room screens.
 */
public final class ControllerConfig {

    /** A speaker not seen for this long leaves the speaker list; the list is checked every 10 s. */
    public static final long SPEAKER_TIMEOUT = TimeUnit.SECONDS.toMillis(10);

    private ControllerConfig() {
    }
}
