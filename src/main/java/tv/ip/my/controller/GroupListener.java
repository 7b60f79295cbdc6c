/*
 * Receives group-list results: a refresh signal or the changed group list.
 */
package tv.ip.my.controller;

import java.util.ArrayList;

public interface GroupListener
{
    void onGroupsRefreshed();

    void onGroupsChanged(ArrayList groups);
}
