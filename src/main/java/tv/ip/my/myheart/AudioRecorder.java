/*
 * Holds the state of one microphone capture session, shared by the capture thread and the handler
 * tasks in AudioCaptureTask. setUpRecord builds and starts a mono 16-bit AudioRecord with echo,
 * noise and gain effects attached. stopCapture releases the same pieces and ends the loop by
 * clearing recording and interrupting its thread.
 */
package tv.ip.my.myheart;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;
import android.os.Process;

public final class AudioRecorder {
	public AudioRecord audioRecord;
	public int audioSource;
	public int bufferSize;
	public AutomaticGainControl gainControl;
	/**
	 * Set by the capture loop after each read and cleared by the watchdog tick; false at a tick
	 * means no read finished in the last interval.
	 */
	public boolean hasRead;
	public Handler handler;
	public Handler notifyHandler;
	public AudioCaptureTask notifyTask;
	public AudioCaptureTask pollTask;
	public int sampleRate;
	public boolean muted;
	public boolean recording;
	public boolean restartPending;
	public Thread recordThread;
	public AcousticEchoCanceler echoCanceler;
	public NoiseSuppressor noiseSuppressor;

	public static void setUpRecord(AudioRecorder recorder) {
		// This raises the priority of the calling thread, which is why AudioCaptureTask calls
		// setUpRecord from inside the capture thread.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		recorder.bufferSize = AudioRecord.getMinBufferSize(recorder.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		recorder.audioRecord = new AudioRecord(recorder.audioSource, recorder.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recorder.bufferSize);
		if (AcousticEchoCanceler.isAvailable()) {
			recorder.echoCanceler = AcousticEchoCanceler.create(recorder.audioRecord.getAudioSessionId());
			if (recorder.echoCanceler != null) {
				recorder.echoCanceler.setEnabled(true);
			}
		}
		if (NoiseSuppressor.isAvailable()) {
			recorder.noiseSuppressor = NoiseSuppressor.create(recorder.audioRecord.getAudioSessionId());
			if (recorder.noiseSuppressor != null) {
				recorder.noiseSuppressor.setEnabled(true);
			}
		}
		if (AutomaticGainControl.isAvailable()) {
			recorder.gainControl = AutomaticGainControl.create(recorder.audioRecord.getAudioSessionId());
			if (recorder.gainControl != null) {
				recorder.gainControl.setEnabled(true);
			}
		}
		try {
			recorder.audioRecord.startRecording();
			recorder.recording = true;
		} catch (Exception error) {
			error.getMessage();
			try {
				recorder.audioRecord.stop();
			} catch (Exception ignored) {
			}
			recorder.audioRecord.release();
			recorder.audioRecord = null;
			recorder.recording = false;
		}
	}

	public final void stopCapture() {
		if (recordThread != null) {
			try {
				recordThread.interrupt();
			} catch (Exception error) {
				error.printStackTrace();
			}
		}
		// Cleared before the record is released so the loop's while condition ends it; the
		// interrupt above also makes the next pass throw.
		recording = false;
		if (echoCanceler != null) {
			echoCanceler.setEnabled(false);
			echoCanceler.release();
			echoCanceler = null;
		}
		if (noiseSuppressor != null) {
			noiseSuppressor.setEnabled(false);
			noiseSuppressor.release();
			noiseSuppressor = null;
		}
		if (gainControl != null) {
			gainControl.setEnabled(false);
			gainControl.release();
			gainControl = null;
		}
		try {
			if (audioRecord != null) {
				audioRecord.stop();
				audioRecord.release();
				audioRecord = null;
			}
		} catch (Exception error) {
			error.getMessage();
		}
	}
}
