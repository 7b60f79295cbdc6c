package androidx.core.text;

import org.json.JSONObject;

/**
 * Base of the models read from a JSON text: json keeps the text, parsed its JSONObject, or
 * null when the text is empty or not a JSON object.
 */
public class JsonModel {
    public final String json;
    public Object parsed;

    public JsonModel(String json) {
        this.json = json;
        try {
            this.parsed = new JSONObject(json);
        } catch (Exception e) {
            this.parsed = null;
        }
    }
}
