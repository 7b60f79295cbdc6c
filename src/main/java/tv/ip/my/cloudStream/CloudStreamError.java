package tv.ip.my.cloudStream;

/**
 * Error of a cloud-stream or channel-list request: the error built by CloudController.parseError
 * (isError is the "error" flag, then message, the cause of the first detail, and details).
 */
public class CloudStreamError extends com.google.firebase.crashlytics.internal.metadata.RequestError {
}
