/*
 * Plain mutable pair of a piece of text and a long timestamp.
 */
package tv.ip.my.chat.fragments;

public final class TimestampedText {
    public long timestamp;
    public String text;
}
