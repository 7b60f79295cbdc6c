/*
 * Forwards receive-side settings (audio format, external decoders, jitter and realtime mode) to
 * the engine shared with MyHeartEngine, keeping only a local record of whether realtime was
 * forced.
 */
package tv.ip.myheart;

import tv.ip.myheart.core.MyEngine;

public class MyHeartReceiver {

    public final MyEngine engine;
    /**
     * True only after setRealtimeMode(true) with no later setRealtimeMode(false) or
     * setRealtimeModeAuto call.
     */
    public boolean forceRealtime = false;

    public MyHeartReceiver(MyEngine engine) {
        this.engine = engine;
    }

    public boolean isForceRealtime() {
        return forceRealtime;
    }

    public void setAudioFormat(int inputBitrateKbps, int sampleRate) {
        engine.setAudioFormat(inputBitrateKbps, sampleRate);
    }

    public void setExternalDecoderH264(boolean value) {
        engine.setExternalDecoderH264(value);
    }

    public void setExternalDecoderH265(boolean value) {
        engine.setExternalDecoderH265(value);
    }

    public void setExternalDecoderVP9(boolean value) {
        engine.setExternalDecoderVP9(value);
    }

    public void setJitterAuto() {
        engine.setJitterAuto();
    }

    public void setRealtimeMode(boolean value) {
        forceRealtime = value;
        engine.setRealtimeMode(value);
    }

    public void setRealtimeModeAuto() {
        forceRealtime = false;
        engine.setRealtimeModeAuto();
    }
}
