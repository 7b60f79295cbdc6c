/*
 * Holds one outgoing command and turns it into the text line sent through chat. putExtra collects
 * named values that build appends after a colon. payload is the listener that receives this
 * request's reply, and CloudController keys pending requests by id.
 */
package tv.ip.my.cloudStream;

import java.util.HashMap;
import java.util.Set;

public final class Request {
    public com.google.android.gms.dynamite.RequestListener payload;
    public long id;
    public CommandType command;
    public String fileId;
    public String channel;
    /**
     * Written by build only for the type and command pairs listed there.
     */
    public String argument;
    public int type;
    public long timestamp;
    public HashMap extras;

    /**
     * Creates the map on first use, so a request with no extras keeps extras null and build then
     * writes no colon section.
     */
    public final void putExtra(String key, Object value) {
        HashMap hashMap = this.extras;
        if (hashMap == null) {
            hashMap = new HashMap();
            this.extras = hashMap;
        }
        this.extras.put(key, value);
    }

    // Builds "<type> <command> <id> <channel> [argument] [:key=value ...]"
    public final String build() {
        String prefix = com.google.gson.stream.IntEnumHelpers.playlistCmdPrefix(this.type);
        String params = "";
        // String.concat throws on null, so type must give a prefix and channel must be set before
        // build. Each part is followed by a space, so the line always ends in one.
        String object = "".concat(prefix).concat(" ").concat(this.command.name).concat(" ").concat(String.valueOf(this.id)).concat(" ").concat(this.channel).concat(" ");
        // Which extra token follows depends on type and the CommandType. An argument or
        // fileId used here must be non-null for the same reason.
        switch (androidx.compose.ui.node.IntEnum.ordinal(this.type)) {
            case 2: {
                switch (this.command) {
                    default: {
                        break;
                    }
                    case ADDFILE: 
                    case ADDFILES: 
                    case DELETE: 
                    case GET: 
                    case LISTFILES: 
                    case RMFILE: 
                    case RMFILES: 
                    case SETFILE: {
                        object = object.concat(this.argument).concat(" ");
                    }
                }
                break;
            }
            case 1: {
                switch (this.command) {
                    default: {
                        break;
                    }
                    case PLAY: {
                        object = object.concat(this.argument).concat(" ");
                    }
                }
                break;
            }
            case 0: {
                switch (this.command) {
                    default: {
                        break;
                    }
                    case SET: 
                    case DELETE: {
                        object = object.concat(this.fileId).concat(" ");
                    }
                }
                break;
            }
        }
        if (this.extras != null) {
            String head = object.concat(":");
            HashMap extraMap = this.extras;
            if (extraMap != null) {
                for (String key : (Set<String>)extraMap.keySet()) {
                    String entry = params.concat(key).concat("=");
                    Object value = this.extras.get(key);
                    // Strings are quoted and other values use toString, so shuffle=true and name
                    // "Song" give ":shuffle=true name=\"Song\" " in HashMap order. A null value
                    // throws here.
                    params = (value instanceof String ? entry.concat("\"").concat((String)value).concat("\"")
                            : entry.concat(value.toString())).concat(" ");
                }
            }
            object = head.concat(params);
        }
        return object;
    }
}
