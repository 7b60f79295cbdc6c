/*
 * Lists source providers, each tied to a lowercase string that toString returns, with "iptv" as
 * the fallback for a null value.
 */
package tv.ip.my.model;

public enum Provider {

    IPTV("iptv"),
    GOOGLE("google"),
    GOOGLE_LEGACY("google_legacy");

    public final String value;

    Provider( String value ) {
        this.value = value;
    }

    @Override
    public String toString() {
        return ( null == this.value )?
            "iptv":
            this.value;
    }
}
