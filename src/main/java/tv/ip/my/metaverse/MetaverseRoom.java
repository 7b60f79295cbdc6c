/*
 * One metaverse room parsed from JSON, where absent keys leave fields as "". The state flags are
 * set only outside the constructor, for example by MetaverseFragment.refresh.
 */
package tv.ip.my.metaverse;

import java.util.Objects;

import org.json.JSONObject;

public final class MetaverseRoom {

    public String id = "";
    public String name = "";
    public String description = "";
    public String bannerUrl = "";
    public String channel = "";
    public boolean joined = false;

    public boolean active = false;
    public boolean joinable = true;
    public boolean ended = false;

    public MetaverseRoom(JSONObject metaverseObject) {
        id = metaverseObject.optString("id");
        name = metaverseObject.optString("name");
        description = metaverseObject.optString("description");
        bannerUrl = metaverseObject.optString("banner_url");
        channel = metaverseObject.optString("channel");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MetaverseRoom) {
            return Objects.equals(((MetaverseRoom)o).id, id);
        }

        return super.equals(o);
    }

}
