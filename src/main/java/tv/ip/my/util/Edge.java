/*
 * Names the two vertical edges, bottom and top.
 */
package tv.ip.my.util;

public enum Edge {
    BOTTOM,
    TOP
}
