/*
 * Declares an empty marker interface; it has no methods to implement.
 */
package tv.ip.my.activities;

public interface ListenerMarker { }
