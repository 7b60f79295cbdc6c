/*
 * Callbacks for metaverse changes. Metaverse calls onChannelsUpdated after it rebuilds its channel
 * map.
 */
package tv.ip.my.metaverse;

public interface MetaverseListener {

    void onDismissed();
    void onChannelsUpdated();

}
