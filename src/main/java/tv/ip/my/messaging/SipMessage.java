/*
 * Pairs a SIP message type with a text prefix and a JSON object, rendering them as the prefix
 * directly followed by the JSON text.
 */
package tv.ip.my.messaging;

import org.json.JSONObject;

import tv.ip.myheart.RemoteMessageParams;

public class SipMessage {
    private RemoteMessageParams.SipMessageType mCmdType;
    private String mMsgPrefix;
    private JSONObject mPayload;

    public SipMessage(RemoteMessageParams.SipMessageType msgType, String prefix, JSONObject payload) {
        mCmdType = msgType;
        mMsgPrefix = prefix;
        mPayload = payload;
    }

    public RemoteMessageParams.SipMessageType getCmdType() {
        return mCmdType;
    }

    public String getPayload() {
        // Empty when prefix or payload is null.
        return mMsgPrefix != null && mPayload != null ? mMsgPrefix + mPayload.toString() : "";
    }

    public boolean isValid() {
        // Needs at least one JSON key; prefix is not checked.
        return mCmdType != RemoteMessageParams.SipMessageType.SIP_MESSAGE_NONE && mPayload != null && mPayload.length() > 0;
    }
}
