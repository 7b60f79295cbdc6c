/*
 * Handles chat and media requests. Most methods pass their arguments straight to MyEngine and
 * return its boolean. A few check their input first and return false on null or empty values
 * without calling the engine. The message senders encode the text as UTF-8 and turn the chat mode
 * into a notice flag. Incoming text goes through RemoteMessageParser, and the last parsed message
 * is kept until popMessage takes it.
 */
package tv.ip.myheart;

import java.io.UnsupportedEncodingException;
import java.util.List;

import tv.ip.myheart.core.MyEngine;

public class MyHeartCom {
    /**
     * All requests go through this engine; the only state this class holds is the last parsed
     * message.
     */
    public final MyEngine engine;
    /**
     * Holds the result of the latest parseMessage. lastMessageRcv reads it and leaves it in place,
     * while popMessage reads it and sets it to null.
     */
    public RemoteMessage lastMessage;
    public final RemoteMessageParser parser;

    public MyHeartCom(MyEngine engine) {
        this.engine = engine;
        this.lastMessage = null;
        this.parser = RemoteMessageParser.getInstance();
        // initWithPrefix is called on the object getInstance returns each time a MyHeartCom is
        // built, before any message is parsed.
        this.parser.initWithPrefix("^-!", "@");
    }

    public RemoteMessage parseMessage(String message, int nFlags) {
        // A new parse replaces any message that has not yet been popped.
        this.lastMessage = this.parser.setMessage(message);
        return this.lastMessage;
    }

    public RemoteMessage lastMessageRcv() {
        return this.lastMessage;
    }

    public RemoteMessage popMessage() {
        // Returns null when nothing has been parsed since the last pop.
        RemoteMessage ret = this.lastMessage;
        this.lastMessage = null;
        return ret;
    }

    public String stats() {
        return this.engine.stats();
    }

    public boolean requestChannelList(String str) {
        return this.engine.requestChannelList(str);
    }

    public boolean requestEnterChannel(String channel, String password, String nick, boolean create, boolean durable) {
        return this.engine.requestEnterChannel(channel, password, nick, create, durable);
    }

    public boolean requestLeaveChannel() {
        return this.engine.requestLeaveChannel();
    }

    public boolean requestSelectMediaIdRx(int mediaId) {
        return this.engine.requestSelectMediaIdRx(mediaId);
    }

    public boolean requestUserModes(String nick) {
        return this.engine.requestUserModes(nick);
    }

    public boolean requestSetUserMode(String mode) {
        return this.engine.requestSetUserMode(mode);
    }

    public boolean requestSetChannelMode(String channel, String mode, String param) {
        // Channel and mode must be non-empty, or false is returned and no request is made. A null
        // param is sent as the empty string.
        if (channel == null || channel.isEmpty()) {
            return false;
        }
        if (mode == null || mode.isEmpty()) {
            return false;
        }
        if (param == null) {
            param = "";
        }
        return this.engine.requestSetChannelMode(channel, mode, param);
    }

    public boolean requestSetChannelTopic(String channel, String topic) {
        return this.engine.requestSetChannelTopic(channel, topic);
    }

    public boolean requestChannelModes() {
        return this.engine.requestChannelModes();
    }

    public boolean requestKick(String channel, String nick) {
        return this.engine.requestKick(channel, nick);
    }

    public boolean requestCloseChannel(String channel, String reason) {
        return this.engine.requestCloseChannel(channel, reason);
    }

    public boolean requestTransmissionWithTarget(String nick, boolean audio, boolean video) {
        return this.engine.requestTransmissionWithTarget(nick, audio, video);
    }

    public boolean requestUserList(String channel) {
        // Only null is rejected here; an empty channel name is passed on to the engine.
        if (channel == null) {
            return false;
        }
        return this.engine.requestUserList(channel);
    }

    public boolean requestChannelInfo(String channel) {
        return this.engine.requestChannelInfo(channel);
    }

    public boolean requestChannelBanList(String options) {
        // Only null is rejected; an empty options string is passed on unchanged.
        if (options == null) {
            return false;
        }
        return this.engine.requestChannelBanList(options);
    }

    public boolean requestSetVideoRx(boolean enable) {
        return this.engine.requestSetVideoRx(enable);
    }

    public boolean requestSetAudioRx(boolean enable) {
        return this.engine.requestSetAudioRx(enable);
    }

    public boolean requestAddImUser(String nick) {
        return this.engine.requestAddImUser(nick);
    }

    public boolean requestDelImUser(String nick) {
        return this.engine.requestDelImUser(nick);
    }

    public boolean requestMediaState() {
        return this.engine.requestMediaState();
    }

    public boolean requestMediaMute(int nMediaId, boolean enable) {
        return this.engine.requestMediaMute(nMediaId, enable);
    }

    public boolean requestCloudstream(String url, String control, String auth_user, String auth_pswd, String channel_name, String channel_pswd) {
        return this.engine.requestCloudstream(url, control, auth_user, auth_pswd, channel_name, channel_pswd);
    }

    public boolean requestChannelSetChatMuteUsers(String channel_name, String nick, boolean isMuted) {
        return this.engine.requestChannelSetChatMuteUsers(channel_name, nick, isMuted);
    }

    public boolean requestChannelGetChatMuteUsers(String channel_name) {
        return this.engine.requestChannelGetChatMuteUsers(channel_name);
    }

    public boolean sendPublicMessage(String szMessage, ChatMsgMode msgMode) {
        byte[] message;
        try {
            // Only CHAT_MSG_MODE_NOTICE sets the notice flag, so PRIVMSG and NONE both go out with
            // it false. The text is sent as UTF-8 bytes, so é takes two bytes.
            boolean isNotice = msgMode.equals(ChatMsgMode.CHAT_MSG_MODE_NOTICE);
            message = szMessage.getBytes("UTF-8");
            return this.engine.sendPublicMessage(message, isNotice);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean sendPrivateMessage(String szMessage, String szNick, ChatMsgMode msgMode) {
        byte[] message;
        try {
            // Uses the same notice rule and UTF-8 encoding as sendPublicMessage, with the target
            // nick passed alongside the bytes.
            boolean isNotice = msgMode.equals(ChatMsgMode.CHAT_MSG_MODE_NOTICE);
            message = szMessage.getBytes("UTF-8");
            return this.engine.sendPrivateMessage(message, szNick, isNotice);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean requestFileTransferRcv(boolean enable) {
        return this.engine.requestFileTransferRcv(enable);
    }

    public boolean requestFileTransferPkts(int offer_id, int buffer_size, int count) {
        return this.engine.requestFileTransferPkts(offer_id, buffer_size, count);
    }

    public boolean requestOmnibotSetup(String engine, String engine_username, String engine_password, String option, String voice_input_language, String tts_language, String voice, String pitch, String speech_rate, String volume) {
        return this.engine.requestOmnibotSetup(engine, engine_username, engine_password, voice_input_language, option, tts_language, voice, pitch, speech_rate, volume);
    }

    public boolean requestOmnibotSay(String engine, String engine_username, String engine_password, String message_str) {
        return this.engine.requestOmnibotSay(engine, engine_username, engine_password, message_str);
    }

    public boolean requestOmnibotQuestion(String engine, String engine_username, String engine_password, String user_question) {
        return this.engine.requestOmnibotQuestion(engine, engine_username, engine_password, user_question);
    }

    public boolean requestCheckOnlineUsers(List<String> users) {
        // Copies the list in order into an array of the same size, so an empty list sends an empty
        // array.
        String[] usrArray = new String[users.size()];

        for (int i = 0; i < users.size(); i++) {
            usrArray[i] = users.get(i);
        }
        return this.engine.requestCheckOnlineUsers(usrArray);
    }

    public boolean requestOmnibotSwitchLanguage(String engine, String engine_username, String engine_password, String language) {
        return this.engine.requestOmnibotSwitchLanguage(engine, engine_username, engine_password, language);
    }

    public boolean requestOmnibotSwitchSpeaker(String engine, String engine_username, String engine_password, String language, String speaker) {
        return this.engine.requestOmnibotSwitchSpeaker(engine, engine_username, engine_password, language, speaker);
    }

    public boolean requestOmnibotClearChatContext(String engine, String engine_username, String engine_password) {
        return this.engine.requestOmnibotClearChatContext(engine, engine_username, engine_password);
    }

    public boolean requestOmnibotVoiceInputPause(String engine, String engine_username, String engine_password) {
        return this.engine.requestOmnibotVoiceInputPause(engine, engine_username, engine_password);
    }

    public boolean requestOmnibotVoiceInputResume(String engine, String engine_username, String engine_password) {
        return this.engine.requestOmnibotVoiceInputResume(engine, engine_username, engine_password);
    }

    public boolean requestOmnibotVoiceOutputInterrupt(String engine, String engine_username, String engine_password) {
        return this.engine.requestOmnibotVoiceOutputInterrupt(engine, engine_username, engine_password);
    }

    public boolean requestOmnibotShutdown(String engine, String engine_username, String engine_password) {
        return this.engine.requestOmnibotShutdown(engine, engine_username, engine_password);
    }

    public boolean requestSelectMediaIdRxAll() {
        return this.engine.requestSelectMediaIdRxAll();
    }

    public boolean requestRxQuality(int rx_quality_level) {
        return this.engine.requestRxQuality(rx_quality_level);
    }

    public boolean requestSelectMediaIdRxSet(int[] media_id_set, boolean select, boolean sendTx) {
        // The id array is passed on as is, together with the select and sendTx flags.
        return this.engine.requestSelectMediaIdRxSet(media_id_set, select, sendTx);
    }

    public void notifyClosedCaptionCtcp(String ctcp_msg) {
        this.engine.notifyClosedCaptionCtcp(ctcp_msg);
    }

    public void setPacketMcast(byte[] bytes, int length, boolean retx) {
        // The byte array and the caller's length go to the engine together, unchanged.
        this.engine.setPacketMcast(bytes, length, retx);
    }
}
