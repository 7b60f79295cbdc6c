package support;

/**
 * One step of a hashCode.
 */
public final class HashCodes {
    private HashCodes() {
    }

    /** (hash + hash of value, 0 for null) times multiplier. */
    public static int combine(Object value, int hash, int multiplier) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
