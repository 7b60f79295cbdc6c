/*
 * Timeout action that marks the owning controller's recorder as failed, stops it and sets its
 * stopped flag. Kind 0 reports a media recorder error with code 302, and any other kind reports an
 * unknown recording error with code 303.
 */
package tv.ip.my.screenRecorder;

public final class ErrorTimeoutTask implements Runnable {
    public final int kind;
	public final TimedStateMachine owner;
	
	public ErrorTimeoutTask(TimedStateMachine owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        // The owner must be a RecordingController, or the cast throws ClassCastException. If no
        // recorder is attached, the task does nothing.
        switch(kind) {
        case 0:
            ScreenRecorder recorder = ((RecordingController)owner).recorder;
            if(recorder != null) {
                recorder.setError(RecordingState.MEDIA_RECORDER_ERROR, 302);
                recorder.stopRecording();
                recorder.stopped = true;
            }
            return;
        default:
            recorder = ((RecordingController)owner).recorder;
            if(recorder != null)
            {    
                recorder.setError(RecordingState.UNKNOWN_RECORDING_ERROR, 303);
                recorder.stopRecording();
                recorder.stopped = true;
            }
            return;
        }
    }
}
