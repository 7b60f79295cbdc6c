package common;

/**
 * String one-liners.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** The text from start without its last count characters. */
    public static String trimEnd(String text, int count, int start) {
        return text.substring(start, text.length() - count);
    }
}
