/*
 * Forwards audio start, stop, volume, mute, mic gain and Bluetooth calls to MyEngine and returns
 * the engine's results. Its only state is a paused flag. pause and resume return true without
 * calling the engine when it is already in the requested state.
 */
package tv.ip.myheart;

import tv.ip.myheart.core.MyEngine;

public class MyAudioEngine {
    /**
     * Changes only when the engine reports success. stop, start and mute leave it as is, so after
     * a stop while paused, resume still calls the engine.
     */
    public boolean paused;
    public final MyEngine engine;

    public MyAudioEngine(MyEngine engine) {
        this.paused = false;
        this.engine = engine;
    }

    public boolean isInitialized() {
        return this.engine.isAudioEngineInitialized();
    }

    public boolean start(int freq, int channels, int format, int buffer_ms, int samp_duration_ms, boolean enableRecording) {
        return this.engine.startAudioEngine(freq, channels, format, buffer_ms, samp_duration_ms, enableRecording);
    }

    public boolean stop() {
        return this.engine.stopAudioEngine();
    }

    public boolean setVolume(float volume) {
        return this.engine.setAudioEnginePlaybackVolume(volume);
    }

    public boolean setAttenuationFactor(double factor, long duration_ms) {
        // This maps to the engine's setVolume, which takes a factor and a duration in
        // milliseconds. The method named setVolume above maps to the playback-volume call instead.
        return this.engine.setVolume(factor, duration_ms);
    }

    public boolean pause() {
        if (this.paused) {
            return true;
        } else {
            boolean bRet = this.engine.pauseAudioEngine();
            if (bRet) {
                this.paused = true;
            }

            return bRet;
        }
    }

    public boolean resume() {
        if (!this.paused) {
            return true;
        } else {
            boolean bRet = this.engine.resumeAudioEngine();
            if (bRet) {
                this.paused = false;
            }

            return bRet;
        }
    }

    public boolean mute() {
        return this.engine.muteAudioEngine();
    }

    public boolean unmute() {
        return this.engine.unmuteAudioEngine();
    }

    public void setMicGain(double volume) {
        this.engine.setMicGain(volume);
    }

    public void setBluetoothModeOn(boolean enable) {
        this.engine.setBluetoothModeOn(enable);
    }
}
