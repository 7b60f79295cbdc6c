package app.analytics.data;

/**
 * Hash one-liner of the analytics data classes.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** One step of a hashCode: (hash + hash of value, 0 for null) times multiplier. */
    public static int addHash(Object value, int hash, int multiplier) {
        return BuilderAppender.combineHash(value, hash, multiplier);
    }
}
