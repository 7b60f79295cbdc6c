/*
 * Mutable holder for a byte array with count, length, position, offset and completion fields, and
 * no methods.
 */
package tv.ip.my.chat.fragments;

public final class StreamState {
    public int count = 0;
    public byte[] data = null;
    public int length;
    public int position;
    public boolean complete;
    public int offset;
}
