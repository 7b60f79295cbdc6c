package tv.ip.my.cloudStream;

/**
 * Error of a cloud-stream or channel-list request: the error built by CloudController.parseError
 * (a is the "error" flag, b the message, c the cause of the first detail, d the details).
 */
public class CloudStreamError extends com.google.firebase.crashlytics.internal.metadata.k {
}
