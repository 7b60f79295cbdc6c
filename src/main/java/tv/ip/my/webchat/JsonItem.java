/*
 * An object that renders itself as JSON for command data arrays.
 */
package tv.ip.my.webchat;

import org.json.JSONObject;

public interface JsonItem {
    public JSONObject toJson();
}
