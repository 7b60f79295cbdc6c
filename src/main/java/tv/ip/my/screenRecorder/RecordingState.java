package tv.ip.my.screenRecorder;

/**
 * States of a screen recording, and the errors that end one.
 */
public enum RecordingState {
    READY,
    INITIALIZING,
    STARTING,
    RECORDING,
    STOPPING,
    FINISHED,
    DESTROYED,
    UNKNOWN_RECORDING_ERROR,
    VIDEO_CODEC_ERROR,
    MEDIA_RECORDER_ERROR
}
