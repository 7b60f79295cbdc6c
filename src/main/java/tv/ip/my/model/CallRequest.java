/*
 * Carries the details of a call and turns part of them into a JSON object. For a group call the
 * "to" value is the group chat's name from the chat database, or the user's own nick when no such
 * group is found; a one-to-one call always uses the own nick.
 */
package tv.ip.my.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.webchat.JsonItem;

public final class CallRequest
    implements JsonItem {

    public String type =    "call";
    public String callerId;
    public String source;
    public String remoteId;
    public String server;
    public String password;
    public String sessionKey;
    public String channel;
    public String groupId;
    public boolean isGroup;
    public long timestamp;
    public int quality;
    public int audioMode;

    @Override
    public JSONObject toJson() {

        JSONObject o;

        o = new JSONObject();

        try {

            o.put( "source", this.source );

            String to;

            if( this.isGroup ) {

                o.put( "group", this.groupId );

                Chat chat = ChatDatabase.instance
                    .getGroupById( this.groupId );

                if( chat != null ) {

                    to = chat.chatName;
                }
                else to = ChatController.instance
                    .getOwnNick();

            }
            else to = ChatController.instance
                .getOwnNick();


            o.put( "to", to );
            // Integer division by 1000 turns a millisecond timestamp into whole seconds, e.g.
            // 1700500 becomes 1700.
            o.put( "ts", this.timestamp / 1000 );
            o.put( "password", this.password );
            o.put( "channel", this.channel );
            // audio_only is false only for audioMode 3; every other mode, including 0, is sent as
            // true.
            o.put( "audio_only", this.audioMode != 3 );
            o.put( "type", this.type );
        }
        catch( JSONException e ) {

            // If a put fails, the object is still returned, holding only the keys added before the
            // failure.
            e.printStackTrace();
        }

        return o;
    }
}
