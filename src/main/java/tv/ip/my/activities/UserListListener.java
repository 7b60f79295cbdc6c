package tv.ip.my.activities;

/**
 * Marks the user-list tab (AudienceListFragment) that a video screen keeps as its
 * userListListener and hands the visible, speaking and joined users to.
 */
public interface UserListListener extends FrameListener {
}
