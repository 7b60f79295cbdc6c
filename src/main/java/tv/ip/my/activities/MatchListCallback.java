package tv.ip.my.activities;

import java.util.ArrayList;

/**
 * A list tab that registers with its host through MyActivityController.addListener (the ban lists
 * of a channel) and receives the loaded entries through onMatchesLoaded.
 */
public interface MatchListCallback {
    void onMatchesLoaded(ArrayList list);
}
