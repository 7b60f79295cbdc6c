/*
 * Holds one command message: a name, sequence number, timestamp, prefix, a JSON object payload and
 * an optional array. The typed param getters and paramExist read from the object payload, and
 * toJson turns that payload into one or more JSON fragments that each carry the header fields and
 * a slice of the Base64-encoded payload.
 */
package tv.ip.myheart;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteMessage {
    public String prefix;
    public String cmd;
    public int seq;
    public long timestamp;
    public JSONObject data;
    public JSONArray dataArray;

    public String getCmd() {
        return cmd;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONArray getDataArray() { return dataArray; }

    /**
     * With no payload this returns false without throwing; with a payload, a missing key or a
     * non-boolean value makes JSONObject throw JSONException. The getters below follow the same
     * rule, with 0 or null as the no-payload default.
     */
    public boolean getParamBoolean(String name) throws JSONException {
        boolean result = false;
        if (data != null) {
            result = data.getBoolean(name);
        }
        return result;
    }

    public double getParamDouble(String name) throws JSONException {
        double result = 0;
        if (data != null) {
            result = data.getDouble(name);
        }
        return result;
    }

    public int getParamNumber(String name) throws JSONException {
        int result = 0;
        if (data != null) {
            result = data.getInt(name);
        }
        return result;
    }

    public String getParamString(String name) throws JSONException {
        String result = null;
        if (data != null) {
            result = data.getString(name);
        }
        return result;
    }

    public String getPrefix() {
        return prefix;
    }

    public int getSeq() {
        return seq;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * False when there is no payload, so callers can check this before the throwing getters.
     */
    public boolean paramExist(String item) {
        boolean result = false;
        if (data != null) {
            result = data.has(item);
        }
        return result;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    public void setDataArray(JSONArray data) { this.dataArray = data; }

    public void setPrefix(String prefix) { this.prefix = prefix; }

    public void setSeq(int seq) { this.seq = seq; }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Only data is encoded; prefix and dataArray are not written. data must be set, and
     * fragmentSize must be positive, since zero makes the division throw ArithmeticException.
     */
    public List<JSONObject> toJson(int fragmentSize) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        String dataStr = data.toString();
        dataStr = String.format("%s%s", "", dataStr);

        // getBytes uses the platform default charset.
        byte[] dataBytes = dataStr.getBytes();
        String dataEnc = Base64.encodeToString(dataBytes, Base64.NO_WRAP | Base64.NO_CLOSE);
        int length = dataEnc.length();
        long fragments;
        // Ceiling division: an encoded length of 250 with fragmentSize 100 gives 2, plus 1 for the
        // remainder, so 3 fragments; an empty or short payload still yields one.
        if (length >= fragmentSize) {
            fragments = length / fragmentSize;
            if (length % fragmentSize != 0) {
                fragments += 1;
            }
        }
        else {
            fragments = 1;
        }

        for (int i = 0; i < fragments; i++) {
            JSONObject frag = new JSONObject();
            frag.put("cmd", cmd);
            frag.put("seq", seq);
            frag.put("ts", timestamp);
            frag.put("frags", fragments);

            int subDataLength;
            // length counts the characters not yet sliced, so in the 250/100 example the slices
            // are 100, 100 and 50 characters at offsets 0, 100 and 200.
            if (length > fragmentSize) {
                subDataLength = fragmentSize;
            }
            else {
                subDataLength = length;
            }

            // subseq is 1-based and appears only when the payload is split; a single fragment
            // carries the whole encoded string without it.
            if (fragments > 1) {
                frag.put("subseq", i + 1);
                int index = i * fragmentSize;
                String subData = dataEnc.substring(index, index + subDataLength);
                frag.put("data", subData);
            }
            else {
                frag.put("data", dataEnc);
            }

            result.add(frag);
            length -= subDataLength;
        }

        return result;
    }
}
