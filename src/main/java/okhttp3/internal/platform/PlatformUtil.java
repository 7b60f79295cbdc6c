package okhttp3.internal.platform;

/**
 * The nested-room helpers of {@link a_2} under their names.
 */
public final class PlatformUtil {
    private PlatformUtil() {
    }

    /** Whether a nested-room configuration was received. */
    public static boolean hasNestedRoom() {
        return a_2.o();
    }

    /** Opens the transmission of the channel from the nested room. */
    public static void startTransmission(String channel, String name) {
        a_2.q(channel, name);
    }
}
