package tv.ip.my.util;

/**
 * Told by DynamicListView about a drag of one of its rows: onMicVolumeChanged with the position
 * where the drag starts, onVolumeChanged with the position where the row is dropped.
 */
public interface ListSpeedListener {
    void onVolumeChanged(int position);

    void onMicVolumeChanged(int position);
}
