/*
 * Result of a getInfo reply; size is 0 when absent.
 */
package tv.ip.my.cloudStream;

public final class SizeInfo {
    public int size;

    public SizeInfo() {
    }
}
