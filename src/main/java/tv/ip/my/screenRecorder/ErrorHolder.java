/*
 * Volatile error-code slot shared between a recorder and its controller.
 */
package tv.ip.my.screenRecorder;

public final class ErrorHolder {
    public volatile int errorCode;

    public ErrorHolder() {
    }
}
