package tv.ip.my.activities;

import java.util.List;

/**
 * A view of a video screen's action list that shows the channel's members.
 */
public interface ChannelMemberable {
    void showUsers(List users);
}
