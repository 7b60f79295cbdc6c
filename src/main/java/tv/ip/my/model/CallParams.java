package tv.ip.my.model;

import java.util.UUID;

/** The parameters of one call placed on the engine; each call gets its own session id. */
public class CallParams {
    public final int callType;
    public final String key;
    public final int port;
    public final String server;
    public final String apiKey;
    public final String password;
    public final String channel;
    public final boolean encrypted;
    public final boolean recording;
    private final String sessionId;

    public CallParams(int callType, String key, int port, String server, String apiKey, String password,
                      String channel, boolean encrypted, boolean recording) {
        this.callType = callType;
        this.key = key;
        this.port = port;
        this.server = server;
        this.apiKey = apiKey;
        this.password = password;
        this.channel = channel;
        this.encrypted = encrypted;
        this.recording = recording;
        this.sessionId = UUID.randomUUID().toString();
    }

    public String getSessionId() {
        return sessionId;
    }
}
