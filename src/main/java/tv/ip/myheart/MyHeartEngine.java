/*
 * Bridges a native media engine and the app: the constructor builds one MyEngine and hands that
 * same instance to the communicator, transmissor, receiver and audio wrappers, which the app
 * reaches through the getters. Native calls arrive in the onEngine and onMyHeart methods below,
 * which wrap raw frames, file data and messages into bucket or message objects and forward them to
 * the MyHeartEngineEvents listener. Connection, start, start-failure, timeout and
 * audio-session-init events are posted to the main looper of the stored context, while the others
 * are forwarded on whatever thread called in. start, startOffline, stop and terminate pass
 * straight through to MyEngine.
 */
package tv.ip.myheart;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

import tv.ip.myheart.core.MyEngine;

public class MyHeartEngine {
    private static final String TAG = "MyHeartEngine";

    public final MyHeartEngineEvents events;
    /**
     * Built with a reference to this object; the four wrappers below all receive this same
     * instance, so settings made through any of them act on one engine.
     */
    public final MyEngine engine;
    public final MyHeartCom communicator;
    public final MyHeartTransmissor transmissor;
    public final MyHeartReceiver receiver;
    public final MyAudioEngine audio;
    /**
     * In this class it is used only to obtain the main looper for the Handler posts in the
     * callbacks, so it must be non-null before any of those callbacks runs.
     */
    public final Context context;

    public MyHeartEngine(Context ctx, MyHeartEngineEvents events, boolean supportSsl) {

        Log.d(TAG, "constructor");

        this.events = events;
        this.engine = new MyEngine(this, supportSsl);
        this.communicator = new MyHeartCom(this.engine);
        this.transmissor = new MyHeartTransmissor(this.engine);
        this.receiver = new MyHeartReceiver(this.engine);
        this.audio = new MyAudioEngine(this.engine);

        this.context = ctx;
    }

    public MyAudioEngine getAudio() {
        return audio;
    }

    public MyHeartCom getComunicator() {
        return communicator;
    }

    public MyHeartReceiver getReceiver() {
        return receiver;
    }

    public MyHeartTransmissor getTransmissor() {
        return transmissor;
    }

    /**
     * Turns the listener's boolean into 1 or 0.
     */
    public int isAudioInitialized() {
        return events.isAudioInitialized() ? 1 : 0;
    }

    public void notifyNetworkChanged() {
        Log.d(TAG, "notifyNetworkChanged");
        engine.notifyNetworkChanged();
    }
    public void onAudioStarted(int isCapture, int ms20Blocks, boolean inputAudioHandler) {
        events.onAudioStarted(isCapture, ms20Blocks, inputAudioHandler);
    }
    //////////////////////////////////////////////////////////////////////////////////////////
    ///  CALLBACKS FROM C++ MyEngine() LIVES HERE
    //////////////////////////////////////////////////////////////////////////////////////////

    public int onEngineAudioInitialize() {
        Log.d(TAG, "onEngineAudioInitialize");
        // Posts the listener's session-init call to the main thread and returns 0 at once, so the
        // caller gets 0 before onMyHeartAudioSessionInit has run, and that method's own int result
        // is discarded.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                events.onMyHeartAudioSessionInit();
            }
        };
        mainHandler.post(myRunnable);
        return 0;
    }
    public void onEngineAudioOutputGain(int left, long right) {
        events.onMyHeartAudioOutputGain(left, right);
    }
    public int onEngineAudioTerminate() {
        // Only logs and reports 1; no listener method is called here.
        Log.d(TAG, "onEngineAudioTerminate");
        return 1;
    }
    public void onEngineClosedCaption(long tag, String message, String subtitle, long sequence) {
        events.onMyHeartClosedCaption(tag, message, subtitle, sequence);
    }
    public void onEngineFileTransferData(byte[] data, int connectionTag) {

        // Fewer than four bytes cannot hold the size header, so such packets are dropped without
        // notice.
        if (data.length < 4) {
            return;
        }

        // Reads a little-endian 32-bit size from the first four bytes; masking with 0xFF stops
        // each byte from sign-extending. Example: bytes 0x10 0x02 0x00 0x00 give 16 + (2 << 8) =
        // 528, and a top byte of 0x80 or more yields a negative int.
        int mediaSize = (int)(data[0] & 0xFF);
        mediaSize |= (int)(data[1] & 0xFF) << 8;
        mediaSize |= (int)(data[2] & 0xFF) << 16;
        mediaSize |= (int)(data[3] & 0xFF) << 24;

        MediaBucket media = new MediaBucket();
        // The whole array, size header included, goes into the bucket together with the decoded
        // size.
        media.init(data, connectionTag, 0L, mediaSize, false);
        events.onMyHeartFileTransferData(media);
    }
    public void onEngineLog(int level, String message) {
        events.onMyHeartEngineLog(message, level);
    }
    public void onEngineVideoData(byte[] data, int size, int strideY, int strideU,
                                  int uvOffset, long ts, long rotation) {

        // Raw frames are tagged BGRA, and the stride, offset and rotation values are stored in the
        // bucket as received.
        VideoBucket bucket = new VideoBucket();
        bucket.init(data, size, strideY, strideU, uvOffset, ts, rotation, false);
        bucket.setType(VideoBucket.Type.BGRA);
        events.onMyHeartVideoData(bucket);
    }
    public void onEngineVideoDataH264(byte[] data, int size, int keyFrame, long ts, long rotation) {
        // Encoded frames use the shorter init with the keyframe flag and set the timestamp
        // separately; the H265 and VP9 variants below differ only in the type tag.
        VideoBucket bucket = new VideoBucket();
        bucket.init(data, size, keyFrame, rotation);
        bucket.setType(VideoBucket.Type.H264);
        bucket.setTimestamp(ts);
        events.onMyHeartVideoData(bucket);
    }
    public void onEngineVideoDataH265(byte[] data, int size, int keyFrame, long ts, long rotation) {
        VideoBucket bucket = new VideoBucket();
        bucket.init(data, size, keyFrame, rotation);
        bucket.setType(VideoBucket.Type.H265);
        bucket.setTimestamp(ts);
        events.onMyHeartVideoData(bucket);
    }
    public void onEngineVideoDataVP9(byte[] data, int size, int keyFrame, long ts, long rotation) {
        VideoBucket bucket = new VideoBucket();
        bucket.init(data, size, keyFrame, rotation);
        bucket.setType(VideoBucket.Type.VP9);
        bucket.setTimestamp(ts);
        events.onMyHeartVideoData(bucket);
    }
    /**
     * Reads a boolean parameter from the communicator's last received message and returns 1 or 0,
     * or -1 when there is no message, the key is absent, or the value cannot be read as a boolean
     * (the JSONException is printed and -1 kept).
     */
    public int onEngineDataRcvBoolean(String key) {
        int result = -1;
        RemoteMessage last = communicator.lastMessageRcv();
        if (last != null) {
            if (last.paramExist(key)) {
                try {
                    result = last.getParamBoolean(key) ? 1 : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Same lookup as the boolean variant; NaN signals no message, a missing key or an unreadable
     * value, so callers must test with isNaN, since NaN never equals itself.
     */
    public double onEngineDataRcvDouble(String key) {
        double result = Double.NaN;
        RemoteMessage last = communicator.lastMessageRcv();
        if (last != null) {
            if (last.paramExist(key)) {
                try {
                    result = last.getParamDouble(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Same lookup; null is returned in each failure case.
     */
    public String onEngineDataRcvString(String key) {
        String result = null;
        RemoteMessage last = communicator.lastMessageRcv();
        if (last != null) {
            if (last.paramExist(key)) {
                try {
                    result = last.getParamString(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
    /**
     * Decodes the whole array as UTF-8 and passes size on to parseMessage; the result is the
     * parsed command, or an empty string when parsing yields null.
     */
    public String onEngineDataRcvParse(byte[] data, int size) {
        String str, result = "";

        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        RemoteMessage msgOut = communicator.parseMessage(str, size);
        if (msgOut != null) {
            result = msgOut.getCmd();
        }
        return result;
    }
    public void onMyHeartChannelLeft() {
        events.onMyHeartChannelLeft();
    }
    public void onMyHeartEngineConnected() {
        Log.d(TAG, "onMyHeartEngineConnected");
        // Connection-state callbacks are posted to the main thread, so they run after this method
        // has returned, in the order they were posted.
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                events.onMyHeartEngineConnected();
            }
        };
        mainHandler.post(myRunnable);
    }
    public void onMyHeartEngineConnecting() {
        Log.d(TAG, "onMyHeartEngineConnecting");
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                events.onMyHeartEngineConnecting();;
            }
        };
        mainHandler.post(myRunnable);
    }
    public void onMyHeartEngineLog(String message, int level) {
        // Only writes to the Android log; unlike onEngineLog it does not reach the listener, and
        // level is ignored.
        Log.d(TAG, "onMyHeartEngineLog: " + message);
    }
    public void onMyHeartEngineMessage() {
        // Takes the next queued message from the communicator and hands it to the listener on the
        // calling thread.
        RemoteMessage msgIn = communicator.popMessage();
        events.onMyHeartEngineMessage(msgIn);
    }
    public void onMyHeartEngineNotifyRebuffer(int duration, int count) {
        events.onMyHeartEngineNotifyRebuffer(duration, count);
    }
    public void onMyHeartEngineStartFail(int error) {
        Log.d(TAG, "onMyHeartEngineStartFail: " + error);

        // Copied into a final local because the anonymous Runnable can capture only final
        // variables; channelName below is copied for the same reason.
        final int currentError = error;
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                events.onMyHeartEngineStartFail(currentError);;
            }
        };
        mainHandler.post(myRunnable);
    }
    public void onMyHeartEngineStarted(String channelName) {
        Log.d(TAG, "onMyHeartEngineStarted");

        final String chnName = channelName;
        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                events.onMyHeartEngineStarted(chnName);;
            }
        };
        mainHandler.post(myRunnable);
    }
    public void onMyHeartEngineTimeout() {
        Log.d(TAG, "onMyHeartEngineTimeout");

        Handler mainHandler = new Handler(context.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                events.onMyHeartEngineTimeout();;
            }
        };
        mainHandler.post(myRunnable);
    }
    public void onMyHeartTxProfileChanged() {
        events.onMyHeartTxProfileChanged();
    }
    public int setVideoDisplay(Object display) {
        return engine.setVideoDisplay(display);
    }
    public void setLogLevel(int logLevel){
        engine.setLogLevel(logLevel);
    }
    public void start(String serverIp, int serverPort, String user, String password, String tag,
                      String npsKey, String trackerName, int npsIndex, int audioMode,
                      int videoQuality, boolean realtimeRcv, boolean callMode, String domainName,
                      boolean useH265, boolean useVP9, String extendKeyName) {

        // Logs only the server address and port; user, password and keys are not logged.
        Log.d(TAG, String.format("%s:%d", serverIp, serverPort));

        engine.start(serverIp, serverPort, user, password, tag, npsKey, trackerName, npsIndex,
                audioMode, videoQuality, realtimeRcv, callMode, domainName, useH265, useVP9, extendKeyName);
    }
    public void startOffline() {
        Log.d(TAG, "startOffline");
        engine.startOffline();
    }
    public void stop() {
        Log.d(TAG, "stop");
        engine.stop();
    }
    public void terminate() {
        Log.d(TAG, "terminate");
        engine.terminate();
    }
    public void testCallback(String message) {
        Log.i(TAG, "Native Msg: " + message);
    }
    public boolean usingJavaInputAudio() {
        return events.usingJavaInputAudio();
    }
}
