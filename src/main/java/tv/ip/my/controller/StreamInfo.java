package tv.ip.my.controller;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What the video views report about the streams they show: per room key, the stream tag with its
 * decoder and frame rate, and the url of the stream being played.
 */
public final class StreamInfo {

    public final Map<Long, String> infoByRoom = Collections.synchronizedMap(new HashMap<>());
    public String url;

    /** For tag "alice" and "(h264 1280x720@30 fps)" the room shows "alice (h264 1280x720@30 fps)". */
    public final void update(Long roomKey, String fpsInfo, String tag) {
        infoByRoom.put(roomKey, tag + " " + fpsInfo);
    }
}
