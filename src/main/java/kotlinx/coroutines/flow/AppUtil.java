package kotlinx.coroutines.flow;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import tv.ip.my.database.ChatDatabase;

/**
 * App helpers: SHA-1 of a text, and the count of messages a limited account sent in a channel.
 */
public final class AppUtil {
    private AppUtil() {
    }

    /** The SHA-1 of the UTF-8 text, as lower-case hex. */
    public static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Counts one more message sent in the channel. */
    public static void countSentMessage(String channel) {
        ChatDatabase.instance.incrementSentMessagesCount(channel);
    }
}
