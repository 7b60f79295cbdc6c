/*
 * An empty interface with no methods, which any type may implement.
 */
package tv.ip.my.util;

public interface Marker {}
