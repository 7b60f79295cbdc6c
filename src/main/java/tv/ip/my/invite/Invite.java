/*
 * Holds one invite's fields, filled from a JSON object by the second constructor. Any absent key
 * leaves its field at an empty string, false or zero. The active flag is never set from JSON.
 */
package tv.ip.my.invite;

import org.json.JSONObject;

public final class Invite {

    public String id = "";
    public InviteMode type = InviteMode.CLOSE;
    public String realm = "";
    public String channel = "";
    public String host = "";
    public String irmServer = "";
    public String link = "";
    public String token = "";
    public boolean ephemeral = false;
    public long startAt = 0;
    public long endAt = 0;

    public boolean active = false;

    public Invite() { }

    public Invite(JSONObject iObject) {
        id = iObject.optString("id");

        // Maps the type string onto InviteMode. The string "close", an absent key (optString then
        // gives "") or any other value all leave type at its CLOSE default.
        switch(iObject.optString("type")) {
            case "restrict": type = InviteMode.RESTRICT; break;
            case "open": type = InviteMode.OPEN; break;
            case "close": {} break;
        }

        channel = iObject.optString("channel");
        realm = iObject.optString("realm");
        host = iObject.optString("host");
        irmServer = iObject.optString("irm_server");
        link = iObject.optString("link");
        token = iObject.optString("token");
        ephemeral = iObject.optBoolean("ephemeral", false);
        startAt = iObject.optLong("start_at", 0);
        endAt = iObject.optLong("end_at", 0);
    }

    @Override
    public String toString() {
        return String.format("id: %s, type: %s, token: %s", id, type.toString(), token);
    }

}
