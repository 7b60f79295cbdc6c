/*
 * Decides where call and voice audio goes (speakerphone, wired headset or earpiece, or Bluetooth
 * SCO) and starts microphone capture. startRecording is the entry point: it picks a route and an
 * AudioManager mode based on whether ChatController reports busy, may start an AudioRecorder
 * thread, and schedules delayedTask. reset undoes the mode and the SCO state.
 * speakerphoneRequested holds the user's choice, routeState records the route last applied, and
 * the route methods read and write both. scoPending together with the 3-second scoTimeoutTask
 * stops a second SCO start from being issued until scoPending is cleared.
 */
package tv.ip.my.controller;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import tv.ip.my.myheart.AudioCaptureTask;
import tv.ip.my.myheart.AudioRecorder;

public final class AudioRouteController {
    public AudioManager audioManager;
    public int audioModeCode;
    /**
     * The user's speaker choice, which can differ from AudioManager's speakerphone state; for
     * example, startRecording turns the speaker off for a wired headset without clearing this
     * flag.
     */
    public boolean speakerphoneRequested;

    public int routeState; // 1 = speakerphone, 2 = earpiece or headset
    public int channelMode;
    /**
     * Posted on mainHandler 1000 ms after startRecording while ChatController is busy; reset
     * removes it.
     */
    public BluetoothScoRunnable delayedTask;
    public Handler mainHandler;
    public boolean headsetOverride;

    public int voiceStream;
    /**
     * Posted on scoHandler 3000 ms after each SCO start; reset removes it.
     */
    public BluetoothScoRunnable scoTimeoutTask;
    public Handler scoHandler;
    /**
     * Set when SCO is started and cleared by reset; while it is set, requestBluetoothSco and
     * updateBluetoothRoute do not start SCO again.
     */
    public boolean scoPending;
    public int encoding;
    public int sampleRate;
    public AudioRecorder recorder;
    public AudioFocusListener resetSpeakerRoute;

    /**
     * Reports a wired headset: true at once when headsetOverride is set. Otherwise, on API 23 and
     * later it scans the output devices for the wired headset and headphone types, and on older
     * releases it asks isWiredHeadsetOn.
     */
    public final boolean isHeadsetConnected() {
        boolean shouldCheckBluetooth = headsetOverride;
        if (!shouldCheckBluetooth) {
            if (Build.VERSION.SDK_INT >= 23) {
                AudioDeviceInfo[] devices = okhttp3.internal.platform.PlatformCalls.getOutputDevices(audioManager);
                for (int i = 0; i < devices.length; ++i) {
                    AudioDeviceInfo device = devices[i];
                    int type = device.getType();
                    // wired headset or wired headphones
                    if (type == 3 || type == 4) {
                        return true;
                    }
                }
                // No wired device was found, and shouldCheckBluetooth is false on this path, so
                // this returns false.
                return shouldCheckBluetooth;
            } else {
                AudioManager audioManager = this.audioManager;
                return !audioManager.isWiredHeadsetOn() ? shouldCheckBluetooth : true;
            }
        }
        return true;
    }

    /**
     * Leaves the call audio setup: the delayed checks stop, Bluetooth SCO is torn down and the
     * mode goes back to normal.
     */
    public final void reset() {
        // Pending callbacks are removed first so neither posted task runs after the audio setup
        // has been left.
        mainHandler.removeCallbacks(delayedTask);
        scoHandler.removeCallbacks(scoTimeoutTask);
        // Cleared so a later SCO request is not blocked by a start that reset has already
        // abandoned.
        scoPending = false;
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /** Applies the route again, e.g. after the call state changed. */
    public final void refreshRoute() {
        // Passing the stored choice means the request is never newly turned on here. This only has
        // an effect while A2DP is on and ChatController is busy, because updateBluetoothRoute
        // ignores every other case.
        updateBluetoothRoute(speakerphoneRequested);
    }

    /**
     * Forces output to the speaker without touching speakerphoneRequested or routeState;
     * startRecording's non-busy path sets the request itself before calling this.
     */
    public final void routeToSpeaker() {
        AudioManager audioManager = this.audioManager;
        if(audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }

        // SCO is checked again after the stop call: if it still reports on, the speaker is
        // switched off instead; otherwise the speaker is enabled only when it is not already on.
        if(audioManager.isBluetoothScoOn()) {
            if(audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        } else if(!audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Starts Bluetooth SCO only when SCO is off, A2DP is on and ChatController is busy, and turns
     * the speaker off at the same time.
     */
    public final void requestBluetoothSco() {
        AudioManager audioManager = this.audioManager;
        if(!audioManager.isBluetoothScoOn()) {
            if(audioManager.isBluetoothA2dpOn() && ChatController.instance.isBusy()) {
                // A start is already outstanding, so a second request is ignored.
                if(this.scoPending) {
                    return;
                }

                this.scoPending = true;
                // The timeout is armed before SCO starts; within this class only reset removes it.
                this.scoHandler.postDelayed(this.scoTimeoutTask, 3000L);
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    /**
     * Stops any SCO link, then records the earpiece choice in both speakerphoneRequested and
     * routeState (2).
     */
    public final void routeToEarpiece() {
        AudioManager audioManager = this.audioManager;
        if(audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }

        this.speakerphoneRequested = false;
        audioManager.setSpeakerphoneOn(false);
        this.routeState = 2;
    }

    /**
     * Stops any SCO link, then records the speaker choice in both speakerphoneRequested and
     * routeState (1).
     */
    public final void routeToSpeakerphone() {
        AudioManager audioManager = this.audioManager;
        if(audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }

        this.speakerphoneRequested = true;
        AudioManager audioManager2 = this.audioManager;
        audioManager2.setSpeakerphoneOn(true);
        this.routeState = 1;
    }

    /**
     * Sets the mode and route for the current ChatController state, may start capture, and returns
     * a minimum AudioRecord buffer size.
     */
    public final int startRecording() {
        // Channel config 16 is mono and encoding 2 is 16-bit PCM. This sampleRate-based size is
        // returned only in the non-busy case, because the busy branch replaces it with the size
        // for 16000 Hz.
        int buffer_deltaY = AudioRecord.getMinBufferSize(this.sampleRate, 16, 2);

        if (ChatController.instance.isBusy()) {
            this.channelMode = 2;
            this.voiceStream = 0;
            // For the setMode call below, 3 is MODE_IN_COMMUNICATION; the non-busy branch uses 0,
            // which is MODE_NORMAL.
            this.audioModeCode = 3;
            buffer_deltaY = AudioRecord.getMinBufferSize(16000, 16, 2);
            // Route priority: A2DP goes through updateBluetoothRoute, then a wired headset forces
            // the speaker off, and otherwise the speaker follows speakerphoneRequested. For
            // example, with no Bluetooth, no headset and the speaker requested, the speaker turns
            // on and routeState becomes 1.
            if (this.audioManager.isBluetoothA2dpOn()) {
                this.updateBluetoothRoute(this.speakerphoneRequested);
            } else if (this.isHeadsetConnected()) {
                this.audioManager.setSpeakerphoneOn(false);
                this.routeState = 2;
            } else {
                this.audioManager.setSpeakerphoneOn(this.speakerphoneRequested);
                if (this.speakerphoneRequested) {
                    this.routeState = 1;
                } else {
                    this.routeState = 2;
                }
            }
        } else {
            this.channelMode = 1;
            this.voiceStream = 3;
            this.audioModeCode = 0;
            // Outside the busy state the speaker is always requested and forced on.
            this.speakerphoneRequested = true;
            this.routeToSpeaker();
        }

        try {
            // A setMode failure is printed and ignored, so routing and capture still go ahead.
            this.audioManager.setMode(this.audioModeCode);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The capture thread starts only while ChatController is transmitting and audioInputType
        // is 2.
        if (ChatController.instance.isTransmitting() && ChatController.instance.settings.audioInputType == 2) {
            int channelMode = this.channelMode;
            int sampleRate = this.sampleRate;
            AudioRecorder audioRecorder = new AudioRecorder();
            audioRecorder.sampleRate = 22050;
            audioRecorder.audioSource = 7;
            audioRecorder.recordThread = null;
            audioRecorder.hasRead = false;
            // Both handlers bind to the calling thread's looper, so anything posted through them
            // runs on the thread that called startRecording.
            audioRecorder.handler = new Handler(Looper.myLooper());
            audioRecorder.pollTask = new AudioCaptureTask(audioRecorder, 0);
            audioRecorder.restartPending = false;
            audioRecorder.notifyHandler = new Handler(Looper.myLooper());
            audioRecorder.notifyTask = new AudioCaptureTask(audioRecorder, 1);
            com.google.gson.stream.IntEnumHelpers.channelModeName(channelMode);
            audioRecorder.audioSource = 7;
            // The 22050 default set above is replaced by this controller's sampleRate.
            audioRecorder.sampleRate = sampleRate;

            // The recorder is stored before its thread is created, and that thread runs
            // AudioCaptureTask kind 2 over it.
            this.recorder = audioRecorder;
            Thread thread = new Thread(new AudioCaptureTask(this.recorder, 2));
            audioRecorder.recordThread = thread;
            thread.start();
        }

        if (ChatController.instance.isBusy()) {
            // reset cancels this one-second task if the call setup ends first.
            this.mainHandler.postDelayed(this.delayedTask, 1000L);
        }

        return buffer_deltaY;
    }

    /**
     * Toggles Bluetooth SCO while A2DP is on and ChatController is busy: an active link is stopped
     * and the speaker or earpiece is reapplied; otherwise SCO is started. A true argument also
     * sets speakerphoneRequested, while a false argument is remembered only on the SCO start path.
     */
    public final void updateBluetoothRoute(boolean shouldSpeakerOn) {
        if (shouldSpeakerOn) {
            this.speakerphoneRequested = true;
        }

        AudioManager audioManager = this.audioManager;
        if (audioManager.isBluetoothA2dpOn() && ChatController.instance.isBusy()) {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
                // After SCO stops, a wired headset wins over the request. With the speaker
                // requested and no headset, the speaker turns on and routeState becomes 1; with a
                // headset, routeState becomes 2.
                if (this.isHeadsetConnected()) {
                    audioManager.setSpeakerphoneOn(false);
                } else {
                    audioManager.setSpeakerphoneOn(this.speakerphoneRequested);
                    if (this.speakerphoneRequested) {
                        this.routeState = 1;
                        return;
                    }
                }
                this.routeState = 2;
            } else {
                // An SCO start is already outstanding, so nothing changes.
                if (this.scoPending) {
                    return;
                }

                this.scoPending = true;
                this.scoHandler.postDelayed(this.scoTimeoutTask, 3000L);
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
                audioManager.setSpeakerphoneOn(false);
                // A false argument clears the request only here, so a later SCO stop restores the
                // earpiece (routeState 2) rather than the speaker.
                if (!shouldSpeakerOn) {
                    this.speakerphoneRequested = false;
                }
            }
        }
    }
}
