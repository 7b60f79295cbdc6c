/*
 * Callback contract the app implements to receive decoded media, file data, remote messages,
 * connection state and audio-session events from MyHeartEngine. MyHeartEngine delivers Started,
 * StartFail, Connected, Connecting, Timeout and AudioSessionInit on the main thread and calls the
 * rest directly on the thread that called into it.
 */
package tv.ip.myheart;

public interface MyHeartEngineEvents {

    public void onMyHeartVideoData(VideoBucket bucket);
    public void onMyHeartFileTransferData(MediaBucket bucket);

    public void onMyHeartEngineStartFail(int error);
    public void onMyHeartEngineStarted(String channelName);
    public void onMyHeartChannelLeft();
    public void onMyHeartTxProfileChanged();

    public void onMyHeartEngineMessage(RemoteMessage msgIn);
    public void onMyHeartEngineConnected();
    public void onMyHeartEngineConnecting();
    public void onMyHeartEngineTimeout();
    public void onMyHeartEngineLog(String message, int level);
    public void onMyHeartEngineNotifyRebuffer(int duration, int count);

    public boolean usingJavaInputAudio();
    public boolean isAudioInitialized();
    public void onAudioStarted(int isCapture, int ms20Blocks, boolean inputAudioHandler);
    public int onMyHeartAudioSessionInit();
    public int onMyHeartAudioSessionFinish();
    public void onMyHeartAudioOutputGain(int left, long right);
    /**
     * MyHeartEngine passes the caption sequence number as capSize.
     */
    public void onMyHeartClosedCaption(long capTag, String capMessage, String subtitle, long capSize);
}
