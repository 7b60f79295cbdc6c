/*
 * Callbacks and queries from the media engine side to the app. EngineEventRelay implements all of
 * them for ChatController, and CallbackRunnable calls onChatMessage and onEngineIdle through a
 * HeartEventHandler's listener.
 */
package tv.ip.my.controller;

import java.util.ArrayList;
import java.util.HashMap;

import tv.ip.my.util.ChatMessage;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.RemoteMessage;
import tv.ip.myheart.VideoBucket;

public interface EngineListener {
    void onRemoteMessage(RemoteMessage message);

    /**
     * In the relay, a failed start and onEngineTimeout both lead to a reconnect.
     */
    void onEngineStartFail();

    void onVideoBucket(VideoBucket bucket);

    void onAuthenticating();

    void onEngineStarted();

    void onProgress(long sequence, long sourceId);

    void onMediaBucket(MediaBucket mediaBucket);

    void onEngineConnecting();

    void onEngineIdle();

    void onChannelLeave();

    /**
     * The methods that return a value are queries; the relay answers them from the controller's
     * audio state and settings.
     */
    boolean isAudioInitialized();

    int onAudioSessionFinish();

    int onAudioSessionInit();

    void onMessagesDeleted(ArrayList ids);

    void onTxProfileChanged();

    void onMuteChanged(boolean muted);

    void onClosedCaption(long id, String text, String language, long timestamp);

    void onChannelModes(HashMap modes);

    void onChatMessage(ChatMessage message);

    void onAudioStateChanged(boolean started);

    void onEngineTimeout();

    void onChatMuteList();

    boolean usingJavaInputAudio();

    /**
     * In the relay, a stream id of -1 stands for the own user's channel.
     */
    void onAudioFrame(int sample, long streamId);

    void onMessagesAcked();

    void onTimeUpdate(long sequence, long sourceId);

    void onRedirect(int port, String host);

    void onChannelInfo();

    /** A sent message got no answer in time: it failed. */
    void onMessageStatus(long sequence, long sourceId);
}
