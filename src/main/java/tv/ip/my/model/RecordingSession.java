/*
 * Recording session state read from a JSON string. The JsonModel superclass takes the raw json and
 * exposes parsed, which this constructor reads with opt getters so that missing keys fall back to
 * defaults.
 */
package tv.ip.my.model;

import org.json.JSONObject;

/**
 * owner, finishAt, timeoutAt, recording and updatedBy start as null, 0 or false, and keep those
 * values when parsed is null.
 */
public final class RecordingSession extends androidx.core.text.JsonModel
{

    public String owner;
    public long finishAt;
    public long timeoutAt;

    public boolean recording;
    public String updatedBy;
    /**
     * The constructor does not reset type; it stays null unless parsed supplies it.
     */
    public String type;


    public RecordingSession(String json)
    {
        super(json);

        this.recording = false;

        this.finishAt = 0;
        this.timeoutAt = 0;

        this.owner = null;
        this.updatedBy = null;

        // A parsed value that is not a JSONObject makes this cast throw ClassCastException.
        final JSONObject object = (JSONObject) this.parsed;
        if (object != null)
        {
            this.recording = object.optBoolean("recording", false);
            this.owner = object.optString("owner", null);
            this.finishAt = object.optLong("finish_at", 0);
            this.timeoutAt = object.optLong("timeout_at", 0);
            object.optLong("session_id", 0);
            this.updatedBy = object.optString("updated_by", null);
            this.type = object.optString("type", null);
        }
    }
}
