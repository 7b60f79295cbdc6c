/*
 * Holds one web-chat command, either read from a push's "data" object or built locally, and turns
 * it into the JSON request body. The action is kept as a 1-based number: the WebChatAction ordinal
 * plus one, with 0 meaning no known action, and getAction maps it back. The message type is
 * likewise stored one above its wire value. getBody reads the action, the session keys, pushSeq
 * and either the items list or the target with ids or all, so those are the fields a sender must
 * fill.
 */
package tv.ip.my.webchat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WebChatCommand {
    /**
     * 1-based action number; 0 when no name matched, and getAction then gives null.
     */
    public int action;
    public boolean all;
    public String code;
    public int duration;
    public String fileId;
    public String fileUrl;
    public boolean group;
    /**
     * Raw list of Long message IDs, each a local sequence plus the chat ID offset; getBody sends
     * it for action 7 when all is false.
     */
    public List ids;
    /**
     * Raw list of JsonItem objects; getBody casts every element, so anything else stored here
     * fails there.
     */
    public ArrayList items;
    public long lastId;
    public int limit;
    /**
     * 0 means no push; getBody leaves pushSeq out unless it is above 0.
     */
    public long pushSeq;
    public long sequence;
    public String target;
    public ArrayList targets;
    public String text;
    /**
     * Stored one above the wire value; getWebType subtracts one.
     */
    public int type;
    public String webSocket;
    public String webserver;

    /**
     * Leaves every field at its Java default, lists included as null; callers such as
     * WebChatManager.handleCommand and sendAck set each field before the command is used.
     */
    public WebChatCommand() {
    }

    /**
     * Gives every list a fresh empty instance and the strings empty values, then applies the five
     * arguments. webserver is not set and stays null, and JSONObject drops a null value, so a body
     * built from this command carries no webserver until one is assigned.
     */
    public WebChatCommand(int action, String webSocket, String code, long pushSeq, String target) {
        this.ids = new ArrayList();
        this.targets = new ArrayList();
        this.target = "";
        this.limit = 0;
        this.lastId = 0L;
        this.sequence = 0L;
        this.duration = 0;
        this.fileUrl = "";
        this.fileId = "";
        this.group = false;
        this.all = false;
        this.text = "";
        this.type = 1;
        this.items = new ArrayList();
        this.action = action;
        this.code = code;
        this.webSocket = webSocket;
        this.pushSeq = pushSeq;
        this.target = target;
    }

    public final void addItem(JsonItem jsonItem) {
        this.items.add(jsonItem);
    }

    // The form WebChatController uses: the action as a WebChatAction, fields through accessors.

    public WebChatCommand(WebChatAction action, String webSocket, String code, long pushSeq, String target) {
        // Example: the enum constant at ordinal 8 is stored as action 9.
        this(action.ordinal() + 1, webSocket, code, pushSeq, target);
    }

    /**
     * Reads the "data" object of a push, with the keys WebChatManager.handleCommand reads. An
     * action name that matches none gives action 0, and getAction() null.
     */
    public WebChatCommand(JSONObject data) {
        // Starts at action 0, so a name that matches nothing leaves it there; a missing target
        // becomes an empty string.
        this(0, data.optString("webSocket"), data.optString("code"), data.optLong("pushSeq"), data.optString("target", ""));
        String actionName = data.optString("action");
        // Compares the name of each action number with the pushed one, case-insensitively; the
        // first match wins.
        for (WebChatAction value : WebChatAction.values()) {
            if (com.google.gson.stream.IntEnumHelpers.webChatActionName(value.ordinal() + 1).equalsIgnoreCase(actionName)) {
                this.action = value.ordinal() + 1;
                break;
            }
        }
        this.webserver = data.optString("webserver");
        this.limit = data.optInt("limit", 0);
        this.duration = data.optInt("duration", 0);
        this.fileUrl = data.optString("file_url", "");
        this.fileId = data.optString("file_id", "");
        this.group = data.optBoolean("group", false);
        this.all = data.optBoolean("all", false);
        try {
            // A missing or non-numeric last_id makes parseLong throw and the field keeps 0; "1050"
            // and the JSON number 1050 both give 1050.
            this.lastId = Long.parseLong(data.optString("last_id", ""));
        } catch (Exception ignored) {
        }
        try {
            this.sequence = Long.parseLong(data.optString("sequence", ""));
        } catch (Exception ignored) {
        }
        JSONArray idArray = data.optJSONArray("ids");
        if (idArray != null) {
            for (int index = 0; index < idArray.length(); index++) {
                // optLong gives 0 for an entry that is not a number, so such entries are kept as
                // 0.
                this.ids.add(idArray.optLong(index));
            }
        }
        JSONArray targetArray = data.optJSONArray("targets");
        if (targetArray != null) {
            for (int index = 0; index < targetArray.length(); index++) {
                this.targets.add(targetArray.optString(index));
            }
        }
        this.text = data.optString("text", "");
        // Wire type 0, also used when the key is missing, is stored as 1.
        this.type = data.optInt("type", 0) + 1;
    }

    public WebChatAction getAction() {
        // Action 0, or a number above the count of actions, gives null; action 3 gives the
        // constant at ordinal 2.
        return this.action > 0 && this.action <= WebChatAction.values().length ? WebChatAction.values()[this.action - 1] : null;
    }

    public String getCode() {
        return code;
    }

    public String getWebSocket() {
        return webSocket;
    }

    public String getWebServer() {
        return webserver;
    }

    public long getLastSeq() {
        return lastId;
    }

    public String getTarget() {
        return target;
    }

    public int getLimit() {
        return limit;
    }

    public String getText() {
        return text;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    /** The message type as sent on the wire. */
    public int getWebType() {
        // Reverses the plus one of the JSON constructor: a stored 1 gives 0.
        return type - 1;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public long getPushSeq() {
        return pushSeq;
    }

    public long getSeq() {
        return sequence;
    }

    public List<Long> getSeqList() {
        return ids;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show in the body.
     */
    public void setSeqList(List<Long> seqList) {
        this.ids = seqList;
    }

    public List<String> getTargetList() {
        return targets;
    }

    public void setMessages(List<JsonItem> messages) {
        // Copies into a new list, so later changes to the caller's list do not reach this command.
        this.items = new ArrayList(messages);
    }

    public void addMessage(JsonItem item) {
        addItem(item);
    }

    /** The acknowledgement of this push: same session, same push sequence. */
    public WebChatCommand createAckCommand() {
        // webserver is copied by hand because the 5-argument constructor leaves it null.
        WebChatCommand ack = new WebChatCommand(WebChatAction.PUSH_ACK, this.webSocket, this.code, this.pushSeq, "");
        ack.webserver = this.webserver;
        return ack;
    }

    /** The JSON sent for this command, built as WebChatManager.send builds it. */
    public String getBody() {
        // JSONObject drops a key whose value is null, so a null webserver, code or webSocket is
        // left out of the body.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", com.google.gson.stream.IntEnumHelpers.webChatActionName(action));
            jsonObject.put("webserver", webserver);
            jsonObject.put("code", code);
            jsonObject.put("webSocket", webSocket);
            if (pushSeq > 0L) {
                jsonObject.put("pushSeq", pushSeq);
            }
            JSONArray data = null;
            // Action 7, the form WebChatManager.deleteMessages builds, sends one object holding
            // the target and either all or the ids; every other action sends its items.
            if (action != 7) {
                if (!items.isEmpty()) {
                    data = new JSONArray();
                    for (Object item : items) {
                        data.put(((JsonItem) item).toJson());
                    }
                } else if (action == 2) {
                    data = new JSONArray();
                }
            } else if (target != null && !target.isEmpty()) {
                JSONObject targetObject = new JSONObject();
                targetObject.put("target", target);
                if (all) {
                    targetObject.put("all", true);
                } else {
                    targetObject.put("ids", new JSONArray(ids));
                }
                data = new JSONArray();
                data.put(targetObject);
            }
            if (data != null) {
                jsonObject.put("data", data);
            }
        } catch (JSONException e) {
            // A JSON failure is only printed; whatever was put before it is still returned.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
