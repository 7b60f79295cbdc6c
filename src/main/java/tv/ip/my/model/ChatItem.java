package tv.ip.my.model;

/**
 * Marker type with no methods; implementing it adds no behaviour.
 */
public interface ChatItem {
}
