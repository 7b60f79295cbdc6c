package tv.ip.my.activities;

/**
 * The user-list tab of a video screen, as the screen-recorder result sees it (the same listener
 * that the screen keeps as its userListListener).
 */
public interface FrameListener {
}
