package common;

/**
 * Reached only where a value has an unexpected type: always throws.
 */
public final class Checks {
    private Checks() {
    }

    public static void fail(Object unexpected) {
        throw new IllegalStateException(String.valueOf(unexpected));
    }
}
