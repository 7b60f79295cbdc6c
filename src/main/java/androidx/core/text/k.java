package androidx.core.text;

import org.json.JSONObject;

/**
 * Base of the models read from a JSON text: json keeps the text, a the parsed JSONObject, or
 * null when the text is empty or not a JSON object.
 */
public class k {
    public final String json;
    public Object a;

    public k(String json) {
        this.json = json;
        try {
            this.a = new JSONObject(json);
        } catch (Exception e) {
            this.a = null;
        }
    }
}
