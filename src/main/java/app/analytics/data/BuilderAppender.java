package app.analytics.data;

/**
 * String and hash one-liners shared by many classes.
 */
public final class BuilderAppender {
    private BuilderAppender() {
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder newBuilder(String a, Object b, String c) {
        return new StringBuilder().append(a).append(b).append(c);
    }

    public static String concat(String a, Object b) {
        return a + b;
    }

    public static String concat(String a, Object b, String c) {
        return a + b + c;
    }

    public static String append(String a, Object b) {
        return a + b;
    }

    /** Reached only where the value has an unexpected type: always throws. */
    public static void append(Object unexpected) {
        throw new IllegalStateException(String.valueOf(unexpected));
    }

    public static String joinTwo(String a, Object b) {
        return a + b;
    }

    public static String joinThree(String a, Object b, String c) {
        return a + b + c;
    }

    /** The text from start without its last count characters: trimEnd("a, b, ", 2, 0) is "a, b". */
    public static String trimEnd(String text, int count, int start) {
        return text.substring(start, text.length() - count);
    }

    public static String dropLast(String text, int count, int start) {
        return trimEnd(text, count, start);
    }

    /** One step of a hashCode: (hash + hash of value, 0 for null) times multiplier. */
    public static int combineHash(Object value, int hash, int multiplier) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
