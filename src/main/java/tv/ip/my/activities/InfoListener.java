package tv.ip.my.activities;

/**
 * Marks the info tab of a video screen (kept as its infoListener), which the screen asks to
 * refresh through scheduleUpdate().
 */
public interface InfoListener extends ListenerMarker {
}
