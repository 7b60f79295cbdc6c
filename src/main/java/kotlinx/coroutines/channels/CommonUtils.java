package kotlinx.coroutines.channels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import tv.ip.my.util.ChatUtils;
import tv.ip.my.util.Logger;

/**
 * App helpers: images, chat media cleanup, search highlighting, and the analytics clock, which
 * counts seconds in server time once the server's time is known.
 */
public final class CommonUtils {
    private CommonUtils() {
    }

    /** Server time minus local time, in seconds; set by setServerTime. */
    private static volatile long serverOffset;

    /** Now, in seconds of server time. */
    public static long nowSeconds() {
        return System.currentTimeMillis() / 1000L + serverOffset;
    }

    /** Takes the server's current time (seconds), so that nowSeconds() follows the server clock. */
    public static void setServerTime(long serverTs) {
        if (serverTs > 0L) {
            serverOffset = serverTs - System.currentTimeMillis() / 1000L;
        }
    }

    /** Whether the text is a usable http(s) url. */
    public static boolean isHttpUrl(String url) {
        return url != null && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
    }

    /** The image file at path, or null when it cannot be decoded. */
    public static Bitmap loadImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The picked image copied to path, or null when it cannot be decoded. */
    public static Bitmap loadPickedImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Saves the bitmap as folder/name with the extension of mime (PNG for image/png, JPEG
     * otherwise) and returns the file's path, or null when it cannot be written.
     */
    public static String saveBitmap(Bitmap bitmap, String folder, String name, String mime) {
        boolean png = "image/png".equalsIgnoreCase(mime);
        new File(folder).mkdirs();
        File file = new File(folder, name + (png ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    /** The text with its first match of query shown in color. */
    public static Spanned highlight(String text, int color, String query) {
        return ChatUtils.applyHighlight(text, query, color);
    }

    /** Deletes the local media of every message exchanged with the user or group. */
    public static void deleteMediaWith(Context context, String target) {
        ChatUtils.safeDeleteAllMessagesWith(context, target);
    }

    /** Deletes a message's local media file. */
    public static void deleteMediaFile(Context context, String mediaUri) {
        ChatUtils.safeDeleteMediaFile(context, mediaUri);
    }
}
