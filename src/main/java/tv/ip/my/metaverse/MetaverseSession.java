/*
 * Session state for the metaverse channel mode. Metaverse.getSession fills these fields from the
 * parsed JSON.
 */
package tv.ip.my.metaverse;

public final class MetaverseSession extends androidx.core.text.JsonModel {

    public boolean finished;
    public long finishAt;
    public String server;
    public String sessionId;
    public String url;

    public MetaverseSession(String json) {
        super(json);
    }

}
