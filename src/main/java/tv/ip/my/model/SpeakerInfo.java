/*
 * Reads speaker settings from the JSON object that the superclass exposes in parsed after it
 * receives the mode string.
 */
package tv.ip.my.model;

import org.json.JSONObject;

public final class SpeakerInfo extends androidx.core.text.JsonModel {

    public String speaker = "";
    public String speakerName = "";
    public String server = "";
    public String botNick = "";
    public String language = "";

    public SpeakerInfo(String mode) {

        super(mode);

        JSONObject jsonObject = (JSONObject) this.parsed;

        // With no parsed object, every field keeps its "" default. optString also returns "" for a
        // missing key, so no field ends up null.
        if( jsonObject != null ) {

            String o = jsonObject.optString("speaker");
            this.speaker = o;

            o = jsonObject.optString("spkname");
            this.speakerName = o;

            o = jsonObject.optString("server");
            this.server = o;

            o = jsonObject.optString("botnick");
            this.botNick = o;

            o = jsonObject.optString("language");
            this.language = o;
        }
    }
}
