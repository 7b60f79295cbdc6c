package tv.ip.my.util;

/** Time the session spent paused: when the current pause began (0 when running) and the total. */
public class SessionStats {
    public long pausedAt;
    public long pausedDuration;
}
