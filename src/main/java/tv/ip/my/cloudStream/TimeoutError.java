/*
 * Reported for timeouts and unparsable replies; message and cause read timeout.
 */
package tv.ip.my.cloudStream;

public final class TimeoutError
extends com.google.firebase.crashlytics.internal.metadata.RequestError {
    public TimeoutError() {
        super.isError = true;
        super.message = "timeout";
        super.cause = "timeout";
    }
}
