/*
 * Gson-parsed banner with a body, an optional action, and a target string whose leading '#' marks
 * a channel rather than a user.
 */
package tv.ip.my.model;

import com.google.gson.Gson;

public class Banner {

    public enum ActionType {
        Unknown, message, link
    }

    public enum TargetType {
        Channel, User
    }

    private static final Gson gson = new Gson();
    private String target;
    private String body;
    private Action action;

    public String getTarget() {
        // Strips every '#', not just the leading one; a null target throws.
        return target.replace("#", "");
    }

    public String getBody() {
        return body;
    }

    public Action getAction() {
        return action;
    }

    public TargetType getTargetType() {
        // For example, "#news" is a channel and "news" is a user.
        if (target.startsWith("#")) {
            return TargetType.Channel;
        } else {
            return TargetType.User;
        }
    }

    public static Banner parse(String json) {
        return gson.fromJson(json, Banner.class);
    }

    public class Action {
        private ActionType type;
        private String body;
        private String target;

        public ActionType getType() {
            // A missing or unrecognised type string leaves the field null under Gson, which is
            // reported here as Unknown.
            return type == null ? ActionType.Unknown : type;
        }

        public String getBody() {
            return body;
        }

        public String getTarget() {
            return target;
        }
    }

}
