package tv.ip.my.cloudStream;

/**
 * A new instance per timeout; its message and cause both read "timeout".
 */
public final class TimeoutError
extends com.google.firebase.crashlytics.internal.metadata.k {
    public TimeoutError() {
        super.a = true;
        super.b = "timeout";
        super.c = "timeout";
    }
}
