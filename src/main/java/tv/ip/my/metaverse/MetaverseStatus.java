package tv.ip.my.metaverse;

/**
 * The session fields are filled in by Metaverse.getSession, not by this constructor.
 */
public final class MetaverseStatus extends androidx.core.text.k {

    public boolean finished;
    public long finishAt;
    public String owner;
    public String roomId;
    public String roomUrl;

    public MetaverseStatus(String json) {
        super(json);
    }

}
