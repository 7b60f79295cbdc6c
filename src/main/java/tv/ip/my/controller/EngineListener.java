package tv.ip.my.controller;

import java.util.ArrayList;
import java.util.HashMap;

import tv.ip.my.util.ChatMessage;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.RemoteMessage;
import tv.ip.myheart.VideoBucket;

/**
 * Engine callbacks. EngineEventRelay implements every method.
 */
public interface EngineListener {
    void onRemoteMessage(RemoteMessage message);

    void onConnectionReset();

    void onVideoBucket(VideoBucket bucket);

    void onAuthenticating();

    void onSessionEnded();

    void onProgress(long j, long j2);

    void onMediaBucket(MediaBucket mediaBucket);

    void onConnected();

    void onEngineIdle();

    void onEngineBusy();

    boolean isAudioInitialized();

    int getQuality();

    int getSessionState();

    void onChannelList(ArrayList arrayList);

    void onStreamEnd();

    void onMuteChanged(boolean z);

    void onCallInfo(long j, String str, String str2, long j2);

    void onMapUpdated(HashMap hashMap);

    void onInfoUpdated(ChatMessage chatMessage);

    void onAudioStateChanged(boolean z);

    void onEngineRestart();

    void onPaused();

    /**
     * The relay returns true when settings.audioInputType is 2.
     */
    boolean usingJavaInputAudio();

    /**
     * In the relay, a stream id of -1 stands for the own user's channel.
     */
    void onAudioFrame(int i, long j);

    void onResumed();

    void onTimeUpdate(long j, long j2);

    void onChannelSelected(int i, String str);

    void onFinished();

    /** A sent message got no answer in time: it failed. */
    void onMessageStatus(long sequence, long sourceId);
}
