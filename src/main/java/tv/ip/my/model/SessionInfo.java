package tv.ip.my.model;

/**
 * A stored file transfer: the local file (sessionId is its path), its name and remote file id, when
 * it was added, and when it expires. timestamp is the moment its expiry alarm fires, which is the
 * expiration.
 */
public class SessionInfo {
    public final long dateAdded;
    public final long expiration;
    public final long timestamp;
    public final String name;
    public final String sessionId;
    public final String fileId;

    public SessionInfo(long dateAdded, long expiration, String name, String file, String fileId) {
        this.dateAdded = dateAdded;
        this.expiration = expiration;
        this.timestamp = expiration;
        this.name = name;
        this.sessionId = file;
        this.fileId = fileId;
    }
}
