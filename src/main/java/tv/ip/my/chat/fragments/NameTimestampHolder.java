/*
 * Pairs a name and a timestamp, both fixed at construction, with an enabled flag that can change
 * afterwards.
 */
package tv.ip.my.chat.fragments;

public final class NameTimestampHolder{
    public final String name;
    public final long timestamp;
    public boolean enabled;

    public NameTimestampHolder(String name, long timestamp, boolean enabled) {
        this.name = name;
        this.timestamp = timestamp;
        this.enabled = enabled;
    }
}
