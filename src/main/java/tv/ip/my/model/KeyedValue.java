/*
 * Keeps a value and its timestamp, which is parsed from a decimal string that must hold a valid
 * long.
 */
package tv.ip.my.model;

public final class KeyedValue {
    public final String value;
    public final long timestamp;

    public KeyedValue( long gid, long id, String key, String value, String timestamp )
    {
        this.value = value;
        this.timestamp = Long.parseLong(timestamp);
    }

}
