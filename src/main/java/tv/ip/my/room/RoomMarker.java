/*
 * Declares an empty final class with no fields or methods.
 */
package tv.ip.my.room;

public final class RoomMarker {
}
