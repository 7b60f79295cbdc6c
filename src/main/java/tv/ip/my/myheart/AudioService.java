/*
 * Runs a bound Android service that sets up the device audio route for either a live stream or a
 * call, then lets clients pause, resume and reroute audio output and input. onCreate picks the
 * stream type and audio mode from the controller's audio type, builds the output, requests audio
 * focus, sets the mode and speakerphone, and seeds the Bluetooth flag before trying Bluetooth SCO.
 * A focus listener created in onCreate pauses, ducks or resumes the output and input as other apps
 * take or return focus. Clients reach the public methods through AudioServiceBinder, and onDestroy
 * gives focus back, restores normal mode, stops SCO and releases the output and input.
 */
package tv.ip.my.myheart;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import tv.ip.my.controller.AppController;

public class AudioService extends Service
{
    /**
     * Stays null if onCreate returns early because there is no channel, so every method that uses
     * it either checks for null or wraps the call in a try block.
     */
    private AudioManager mAudioManager;
    private BluetoothAdapter bluetoothAdapter;

    private AudioOutput mAudioOutput = null;
    private AudioInput mAudioInput = null;

    public enum AudioType {
        LIVE, CALL
    }

    // Service and activity: bind
    private final IBinder mBinder = new AudioServiceBinder();

    /**
     * Kept as a field because resumeAudioIO and resumeAudioOutput request focus again later with
     * the same stream type that onCreate chose.
     */
    private int streamType = AudioManager.STREAM_MUSIC;
    private int audioMode = AudioManager.MODE_NORMAL;

    private AudioType audioType;
    private int lastVolume;

    // Audio focus
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener = null;

    @Override
    public void onCreate() {
        Log.i("AUDIOLOG", "AudioService: onCreate");
        Log.d("DESTROYLOG", "AudioService onCreate");

        // The early return below leaves the output, the manager and the focus listener unset;
        // onDestroy's manager calls then throw inside their try blocks and only log.
        super.onCreate();
        // Get audio output channel
        if(AppController.getInstance().getChannel() == null)
            return;

        // CALL selects the voice-call stream and communication mode; any other value, including
        // null, falls to the music stream and normal mode.
        audioType = AppController.getInstance().getAudioType();

        // Stream type and mode depend on the audio type
        if(audioType == AudioType.CALL) {
            streamType = AudioManager.STREAM_VOICE_CALL;
            audioMode = AudioManager.MODE_IN_COMMUNICATION;
        }
        else {
            streamType = AudioManager.STREAM_MUSIC;
            audioMode = AudioManager.MODE_NORMAL;
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Log.i("AUDIOLOG", "AudioService: onCreate: audioType: " + audioType);
        Log.i("AUDIOLOG", "AudioService: onCreate: streamType: " + streamType);
        Log.i("AUDIOLOG", "AudioService: onCreate: audioMode: " + audioMode);

        // Create audio output
        mAudioOutput    = new AudioOutput(audioType);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Create an instance of AudioFocusChangeListener when needed
        mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Log.i("AUDIOLOG", "AudioService: onAudioFocusChange: focusChange: " + focusChange);

                // Transient loss only pauses, whereas permanent loss also tells the controller so
                // it can react beyond this service.
                if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    Log.i("AUDIOLOG", "AudioService: onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                    if (mAudioOutput != null) mAudioOutput.pause();
                    if (mAudioInput != null) mAudioInput.pause();
                } else if(focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    Log.i("AUDIOLOG", "AudioService: onAudioFocusChange: AUDIOFOCUS_LOSS");
                    if (mAudioOutput != null) mAudioOutput.pause();
                    if (mAudioInput != null) mAudioInput.pause();
                    AppController.getInstance().onAudioFocusLost();
                } else if(focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    Log.i("AUDIOLOG", "AudioService: onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    // Ducking lowers output to 10% volume, and AUDIOFOCUS_GAIN
                    // sets it back to full.
                    if (mAudioOutput != null) mAudioOutput.setVolume(0.1f);
                } else if(focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    Log.i("AUDIOLOG", "AudioService: onAudioFocusChange: AUDIOFOCUS_GAIN");
                    // Volume is restored before resuming so output does not restart at the 10%
                    // ducked level.
                    if (mAudioOutput != null) mAudioOutput.setVolume(1.0f);
                    if (mAudioOutput != null) mAudioOutput.resume();
                    if (mAudioInput != null) mAudioInput.resume();
                    AppController.getInstance().onAudioFocusGain();
                } else if(focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) {
                    Log.i("AUDIOLOG", "AudioService: onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT");
                    if (mAudioOutput != null) mAudioOutput.resume();
                    if (mAudioInput != null) mAudioInput.resume();
                } else if(focusChange == AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) {
                    Log.i("AUDIOLOG", "AudioService: onAudioFocusChange: AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    if (mAudioOutput != null) mAudioOutput.setVolume(1.0f);
                }

            }};

        try {
            Log.i("AUDIOLOG", "AudioService: requestAudioFocus");
            // Focus is requested with the chosen stream type; a failure is only logged and setup
            // continues.
            mAudioManager.requestAudioFocus(mAudioFocusChangeListener,streamType,AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            Log.i("AUDIOLOG", "AudioService: requestAudioFocus fail");
        }
        // Mode
        try {
            Log.i("AUDIOLOG", "AudioService: setMode: " + audioMode);
            mAudioManager.setMode(audioMode);
        } catch (Exception e) {
            Log.i("AUDIOLOG", "AudioService: setMode fail");
        }
        // Speaker mode
        try {
            Log.i("AUDIOLOG", "AudioService: setSpeakerphoneOn: " + AppController.getInstance().isSpeakerModeOn());
            mAudioManager.setSpeakerphoneOn(AppController.getInstance().isSpeakerModeOn());
        } catch (Exception e) {
            Log.i("AUDIOLOG", "AudioService: setSpeakerphoneOn fail");
        }
        // Bluetooth mode

        AppController.getInstance().setBlueToothModeOn(mAudioManager.isBluetoothA2dpOn());

        toggleBluetoothMode();

    }

    // Override onBind
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("AUDIOLOG", "AudioService: onBind");
        Log.d("DESTROYLOG", "AudioService onBind");
        return mBinder;
    }

    // Override onDestroy
    @Override
    public void onDestroy()
    {
        Log.d("DESTROYLOG", "AudioService onDestroy");

        Log.i("AUDIOLOG", "AudioService: onDestroy");

        // Each teardown step has its own try block so a failure in one still lets the later steps
        // and the stream release run.
        try {
            Log.i("AUDIOLOG", "AudioService: onDestroy: abandonAudioFocus");
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        } catch (Exception e) {
            Log.i("AUDIOLOG", "AudioService: onDestroy: abandonAudioFocus failure");
            e.printStackTrace();
        }
        // Mode
        try {
            Log.i("AUDIOLOG", "AudioService: onDestroy: setMode: " + AudioManager.MODE_NORMAL);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        } catch (Exception e) {
            Log.i("AUDIOLOG", "AudioService: onDestroy: setMode failure");
        }

        // The flag is cleared before SCO is stopped, so the controller reports Bluetooth off even
        // if stopping SCO fails.
        AppController.getInstance().setBlueToothModeOn(false);

        try {
            Log.i("AUDIOLOG", "AudioService: onDestroy: stopBluetoothSco");

            // Bluetooth
            if(mAudioManager.isBluetoothScoOn())
                mAudioManager.stopBluetoothSco();
        } catch (Exception e) {
            Log.i("AUDIOLOG", "AudioService: onDestroy stopBluetoothSco fail");
        }

        // Release all resources
        if(mAudioInput != null) mAudioInput.stop();

        if(mAudioOutput != null) mAudioOutput.stop();
        mAudioOutput    = null;
        mAudioInput     = null;
        mAudioManager   = null;

        super.onDestroy();
        Log.i("AUDIOLOG", "AudioService: onDestroy: FINISH");
        Log.d("DESTROYLOG", "AudioService onDestroy end");
    }

    /**
     * Starts capture only if an input object exists; otherwise the call does nothing.
     */
    public void initAudioTx()  {
        Log.i("AUDIOLOG", "AudioService: initAudioTx");
        // Start audio input
        if (mAudioInput != null) mAudioInput.start();
    }

    public void stopAudioTx()  {
        Log.i("AUDIOLOG", "AudioService: stopAudioTx");
        // Stop audio input
        if (mAudioInput != null) mAudioInput.stop();
    }

    /**
     * Reports false when no output exists, so callers cannot tell a missing output from a paused
     * one.
     */
    public boolean isPlayng() {
        if (mAudioOutput != null) {
            return mAudioOutput.isPlaying();
        }
        return false;
    }

    public boolean hasAudioTx()  {
        Log.i("AUDIOLOG", "AudioService: stopAudioTx");
        if (mAudioInput != null) {
            return mAudioInput.isRunning();
        }
        return false;
    }

    /**
     * Reads the desired speaker state from the controller, so the caller must update that flag
     * first; the call is ignored while Bluetooth SCO carries the audio.
     */
    public void toggleSpeakerMode() {
        if (mAudioManager == null || mAudioManager.isBluetoothScoOn()) {
            return;
        }

        Log.i("AUDIOLOG", "AudioService: toggleSpeakerMode: " + AppController.getInstance().isSpeakerModeOn());

        try {
            mAudioManager.setSpeakerphoneOn(AppController.getInstance().isSpeakerModeOn());
            // After changing the speaker route, Bluetooth is re-evaluated and both streams are
            // restarted through the controller so they open on the new route.
            toggleBluetoothMode();
            AppController.getInstance().restartAudioOutput();
            AppController.getInstance().restartAudioInput();
        } catch (Exception e) {
            Log.i("AUDIOLOG", "AudioService: toggleSpeakerMode failure");
        }
    }

    /**
     * Starts or stops Bluetooth SCO to match the controller's flag, but only during a call or
     * group call, only when A2DP is on, and only when SCO is usable off call.
     */
    public void toggleBluetoothMode() {

        if (!AppController.getInstance().isCallOrGroupCall()) { // Bluetooth SCO only for calls
            return;
        }

        if (mAudioManager == null || !mAudioManager.isBluetoothA2dpOn()) return;

        try {
            Log.i("AUDIOLOG", "AudioService: toggleBluetoothMode: " + AppController.getInstance().isBlueToothModeOn());

            if(mAudioManager.isBluetoothScoAvailableOffCall()) {
                if (AppController.getInstance().isBlueToothModeOn()) {
                    mAudioManager.startBluetoothSco();
                } else {
                    mAudioManager.stopBluetoothSco();
                }

                // Restarts happen only when SCO was actually switched, so the streams reopen on
                // the headset or the built-in route.
                AppController.getInstance().restartAudioOutput();
                AppController.getInstance().restartAudioInput();
            }

        } catch (Exception e) {
            Log.i("AUDIOLOG", "AudioService: setBluetoothScoOn fail");
        }
    }

    /**
     * Focus is abandoned only when an output exists, so an input-only session keeps whatever focus
     * state it had.
     */
    public void pauseAudioIO() {
        if (mAudioOutput != null) {
            mAudioOutput.pause();
            try {
                Log.i("AUDIOLOG", "AudioService: pauseAudioIO: abandonAudioFocus");
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            } catch (Exception e) {
                Log.i("AUDIOLOG", "AudioService: pauseAudioIO: abandonAudioFocus failure");
                e.printStackTrace();
            }
        }

        if (mAudioInput != null) {
            mAudioInput.pause();
        }
    }

    public void resumeAudioIO() {
        // The isPlaying check keeps repeated resume calls from requesting focus again while audio
        // is already playing.
        if (mAudioOutput != null && !mAudioOutput.isPlaying()) {
            mAudioOutput.resume();
            try {
                Log.i("AUDIOLOG", "AudioService: resumeAudioIO: requestAudioFocus");
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener, streamType, AudioManager.AUDIOFOCUS_GAIN);
            } catch (Exception e) {
                Log.i("AUDIOLOG", "AudioService: resumeAudioIO: requestAudioFocus fail");
            }
        }

        if (mAudioInput != null) {
            mAudioInput.resume();
        }
    }

    /**
     * loadImmediate is passed straight to the output's pause; focus is abandoned whenever an
     * output exists.
     */
    public void pauseAudioOutput(boolean loadImmediate) {
        if (mAudioOutput != null) {
            mAudioOutput.pause(loadImmediate);
            try {
                Log.i("AUDIOLOG", "AudioService: pauseAudioOutput: abandonAudioFocus");
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            } catch (Exception e) {
                Log.i("AUDIOLOG", "AudioService: pauseAudioOutput: abandonAudioFocus failure");
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike resumeAudioIO, this resumes and requests focus even when the output is already
     * playing.
     */
    public void resumeAudioOutput(boolean loadImmediate) {
        if (mAudioOutput != null) {
            mAudioOutput.resume(loadImmediate);
            try {
                Log.i("AUDIOLOG", "AudioService: resumeAudioOutput: requestAudioFocus");
                mAudioManager.requestAudioFocus(mAudioFocusChangeListener, streamType, AudioManager.AUDIOFOCUS_GAIN);
            } catch (Exception e) {
                Log.i("AUDIOLOG", "AudioService: resumeAudioOutput: requestAudioFocus fail");
            }
        }
    }

    public void pauseAudioInput() {
        if (mAudioInput != null) {
            mAudioInput.pause();
        }
    }

    public void resumeAudioInput() {
        if (mAudioInput != null) {
            mAudioInput.resume();
        }
    }

    /**
     * Returns 0 when no output exists, the same value as an empty buffer.
     */
    public int getBufferPlaybackDelayMs() {
        if (mAudioOutput != null) {
            return mAudioOutput.getBufferPlaybackDelayMs();
        }

        return 0;
    }

    public void flushAudioOutput() {
        if (mAudioOutput != null) {
            mAudioOutput.flushAudioOutput();
        }
    }

    // ***************************************************************************
    // Class: Audio Service Binder
    // ***************************************************************************
    public class AudioServiceBinder extends Binder
    {
        /**
         * Returns the enclosing service so a client that casts the IBinder from onBind can call
         * its public methods directly.
         */
        public AudioService getService()
        {
            // Return this instance so clients can call public methods
            Log.i("AUDIOLOG", "AudioService: getService");
            return AudioService.this;
        }
    }
};
