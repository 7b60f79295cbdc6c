package tv.ip.my.nestedroom;

/**
 * Has no methods and serves only as the type of NestedRoomUtils.listener.
 */
public interface NestedRoomListener {
}
