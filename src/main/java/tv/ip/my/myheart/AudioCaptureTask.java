/*
 * Runs one of three jobs for an AudioRecorder, chosen by kind: a watchdog every 100 ms, a restart
 * of the capture thread, and the capture loop. The loop sets hasRead after each read and the
 * watchdog clears it on each tick. A tick that still sees false while transmitting sets
 * restartPending and stops capture. The loop's finally block then posts notifyTask, and the
 * restart job starts a new kind 2 thread only while restartPending is still set.
 */
package tv.ip.my.myheart;

import android.media.AudioRecord;

import tv.ip.my.controller.ChatController;
import tv.ip.myheart.AudioBucket;

public final class AudioCaptureTask implements Runnable {
	public final int kind;
	public final AudioRecorder owner;

	public AudioCaptureTask(AudioRecorder owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		AudioRecorder recorder = this.owner;
		switch (this.kind) {
		case 0:
			// Watchdog: if nothing was read since the last check, stop capture and ask for a restart
			if (!recorder.hasRead && ChatController.instance.isTransmitting()) {
				recorder.restartPending = true;
				recorder.stopCapture();
			}
			recorder.hasRead = false;
			// The task reposts itself, so once started the check repeats every 100 ms until it is
			// removed from the handler.
			recorder.handler.postDelayed(this, 100L);
			break;
		case 1:
			// Restarts the capture thread after the watchdog stopped it
			if (recorder.restartPending && ChatController.instance.isTransmitting()) {
				(recorder.recordThread = new Thread(new AudioCaptureTask(recorder, 2))).start();
			}
			// The flag is cleared whether or not a thread was started, so each pending restart is
			// consumed once.
			recorder.restartPending = false;
			break;
		default:
			// Capture loop: reads microphone samples and hands them to the transmitter
			try {
				AudioRecorder.setUpRecord(recorder);
				if (recorder.audioRecord == null) {
					throw new Exception("record is NULL");
				}
				int bufferSize = recorder.bufferSize;
				short[] samples = new short[bufferSize];
				// pollTask is scheduled 5 s after the record starts and is removed again in the
				// finally block when the loop ends.
				recorder.handler.postDelayed(recorder.pollTask, 5000L);
				while (recorder.recording) {
					if (Thread.interrupted()) {
						throw new Exception("Thread.interrupted()");
					}
					if (recorder.audioRecord == null) {
						throw new Exception("record is NULL");
					}
					ChatController controller = ChatController.instance;
					if (controller.serviceHub.transmitter == null || !controller.isTransmitting()) {
						throw new Exception("Tx NOT Running");
					}
					int read = recorder.audioRecord.read(samples, 0, bufferSize);
					recorder.hasRead = true;
					// hasRead is set even while muted, so muting does not look like a stall to the
					// watchdog; the samples are simply dropped.
					if (!recorder.muted && read > 0) {
						AudioBucket bucket = new AudioBucket();
						bucket.init(samples, read, 1, recorder.audioRecord.getSampleRate(), 2,
								System.currentTimeMillis(), 0L, false);
						ChatController.instance.serviceHub.transmitter.getTransmissor().onAudioCaptured(bucket);
						bucket.free();
					}
				}
			} catch (Exception error) {
				error.printStackTrace();
				error.getMessage();
			} finally {
				try {
					AudioRecord record = recorder.audioRecord;
					if (record != null) {
						record.stop();
						recorder.audioRecord.release();
						recorder.audioRecord = null;
					}
				} catch (Exception error) {
					error.getMessage();
				} finally {
					recorder.handler.removeCallbacks(recorder.pollTask);
					if (recorder.restartPending) {
						recorder.notifyHandler.post(recorder.notifyTask);
					}
				}
			}
			break;
		}
	}
}
