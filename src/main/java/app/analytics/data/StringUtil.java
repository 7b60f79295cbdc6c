package app.analytics.data;

/**
 * String and hash one-liners of the analytics data classes.
 */
public final class StringUtil {
    private StringUtil() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    /** One step of a hashCode: (hash + hash of value, 0 for null) times multiplier. */
    public static int addHash(Object value, int hash, int multiplier) {
        return BuilderAppender.combineHash(value, hash, multiplier);
    }
}
