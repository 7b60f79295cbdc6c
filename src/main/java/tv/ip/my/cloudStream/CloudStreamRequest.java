/*
 * Describes one cloud-stream playlist command and renders it as a single space-separated text
 * line. A request is assembled through the nested Builder, which stamps the creation time and a
 * default notification tag. getCommand then joins the command type, action, sequence number and
 * channel. It adds a file id or playlist id for the command/action pairs that take one, and
 * appends any key=value parameters after a colon. The listener, timestamp and tag travel with the
 * request for whoever sends it and handles the reply.
 */
package tv.ip.my.cloudStream;

import tv.ip.my.util.NotificationType;
import java.util.HashMap;
import java.util.Map;

import tv.ip.my.util.NotificationParams;

public class CloudStreamRequest {

    private long seq;
    private PlaylistCmdType commandType;
    private PlayListAction action;
    private String channel = "";
    /**
     * Defaults to "active", which getCommand emits for PLAYER PLAY and the listed PLAYLISTS
     * actions when no other id was given.
     */
    private String playlistId = "active";
    private String fileId = "";
    private CloudStreamResponseListener listener;
    private long ts;
    /**
     * Created lazily by addParam; while null, getCommand appends no colon or parameter section.
     */
    private Map<String, Object> params;
    private NotificationType tag;

    public CloudStreamRequest() {
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public PlaylistCmdType getCommandType() {
        return commandType;
    }

    public void setCommandType(PlaylistCmdType commandType) {
        this.commandType = commandType;
    }

    public PlayListAction getAction() {
        return action;
    }

    public void setAction(PlayListAction action) {
        this.action = action;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Requires commandType, action and channel to be non-null, otherwise concat or the switch
     * throws NullPointerException. Example: PLAYLISTS GET, seq 7, channel abc and the default
     * playlist id give "PLAYLISTS GET 7 abc active "; adding a parameter limit=10 gives "PLAYLISTS
     * GET 7 abc active :limit=10 ", keeping the space before the colon.
     */
    public String getCommand() throws NullPointerException {
        String command = "";

        command = command.concat(commandType.toString()).concat(" ");
        command = command.concat(action.toString()).concat(" ");
        command = command.concat(String.valueOf(seq)).concat(" ");
        command = command.concat(channel).concat(" ");

        // Some command/action pairs carry a file id or a playlist id as an extra argument
        switch (commandType) {
            case FILES:
                switch (action) {
                    case SET:
                    case DELETE:
                        command = command.concat(fileId).concat(" ");
                        break;
                }
                break;
            case PLAYER:
                switch (action) {
                    case PLAY:
                        command = command.concat(playlistId).concat(" ");
                        break;
                }
                break;

            case PLAYLISTS:
                switch (action) {
                    case DELETE:
                    case LISTFILES:
                    case GET:
                    case ADDFILE:
                    case ADDFILES:
                    case RMFILE:
                    case RMFILES:
                    case SETFILE:
                        command = command.concat(playlistId).concat(" ");
                        break;
                }
                break;

            default:
        }


        if (params != null) {
            command = command.concat(":")
                    .concat(getParamsSerialized());
        }

        return command;
    }

    /**
     * String values are wrapped in double quotes and other values use toString, with each pair
     * followed by a space, so name="x" and n=3 yield name="x" n=3 plus a trailing space; pair
     * order follows the HashMap and is not fixed, and a null value throws NullPointerException.
     */
    private String getParamsSerialized() {
        if (params == null) {
            return "";
        }

        String str = "";
        for (String key : params.keySet()) {
            str += key + "=";

            Object value = params.get(key);
            if (value instanceof String) {
                str += "\"" + value + "\"";
            } else {
                str = str.concat(value.toString());
            }

            str = str + " ";
        }
        return str;
    }

    private Map<String, Object> getParams() {
        return params;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public CloudStreamResponseListener getListener() {
        return listener;
    }

    public void setListener(CloudStreamResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Fills a single request instance in place; build returns that same object, so Builder calls
     * made after build still change it.
     */
    public static class Builder {
        private final CloudStreamRequest request = new CloudStreamRequest();

        public Builder() {
            // The timestamp is taken once, when the Builder is created.
            this.request.ts = System.currentTimeMillis();
            this.request.tag = NotificationType.NOTIFICATION_PLAYLIST_COMMAND;
        }

        public Builder setSeq(long seq) {
            this.request.seq = seq;
            return this;
        }

        public Builder setCommandType(PlaylistCmdType commandType) {
            this.request.commandType = commandType;
            return this;
        }

        public Builder setAction(PlayListAction action) {
            this.request.action = action;
            return this;
        }

        public Builder setChannel(String channel) {
            this.request.channel = channel;
            return this;
        }

        public Builder setListener(CloudStreamResponseListener listener) {
            this.request.listener = listener;
            return this;
        }

        /**
         * Null or empty ids are ignored, so the request keeps its current id, which is "active"
         * unless set earlier.
         */
        public Builder setPlaylistId(String playlistId) {
            if (playlistId == null) {
                return this;
            }
            if (!playlistId.isEmpty()) {
                this.request.playlistId = playlistId;
            }

            return this;
        }

        public Builder setFileId(String fileId) {
            this.request.fileId = fileId;
            return this;
        }

        public Builder addParam(String key, Object value) {
            this.request.addParam(key, value);
            return this;
        }

        public CloudStreamRequest build() {
            return this.request;
        }
    }

    /**
     * Repeating a key replaces the earlier value, since the map holds one entry per key.
     */
    public void addParam(String key, Object value) {
        if (params == null) {
            params = new HashMap<>();
        }

        this.params.put(key, value);
    }

    public NotificationType getTag() {
        return tag;
    }

    public void setTag(NotificationType tag) {
        this.tag = tag;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
