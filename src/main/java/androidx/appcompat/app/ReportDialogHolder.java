package androidx.appcompat.app;

/**
 * The click listener of ReportActivity's send button: kind 11 of {@link d}, whose b the report
 * response handlers read back as the activity.
 */
public final class ReportDialogHolder extends d {
    public ReportDialogHolder(int kind, Object target) {
        super(kind, target);
    }
}
