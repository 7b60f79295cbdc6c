package androidx.appcompat.app;

/**
 * The click listener of ReportActivity's send button: kind 11 of {@link ButtonClickListener}, whose target the report
 * response handlers read back as the activity.
 */
public final class ReportDialogHolder extends ButtonClickListener {
    public ReportDialogHolder(int kind, Object target) {
        super(kind, target);
    }
}
