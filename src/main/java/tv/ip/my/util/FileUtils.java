package tv.ip.my.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.ip.box.R;

/**
 * Static file and media helpers: the app's media folders under its external files directory,
 * copies from content URIs, image resizing, media durations and sizes, and the package version.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    private static final String IMAGES_FOLDER = "Images";
    private static final String VIDEOS_FOLDER = "Videos";
    private static final String AUDIO_FOLDER = "Audio";
    private static final String DOCUMENTS_FOLDER = "Documents";

    /** Background colours of the letter avatars, picked by the fingerprint of the text. */
    public static final int[] PALETTE = {
            Color.parseColor("#F44336"), Color.parseColor("#E91E63"), Color.parseColor("#9C27B0"),
            Color.parseColor("#673AB7"), Color.parseColor("#3F51B5"), Color.parseColor("#2196F3"),
            Color.parseColor("#03A9F4"), Color.parseColor("#00BCD4"), Color.parseColor("#009688"),
            Color.parseColor("#4CAF50"), Color.parseColor("#8BC34A"), Color.parseColor("#CDDC39"),
            Color.parseColor("#FBC02D"), Color.parseColor("#FFA000"), Color.parseColor("#FF9800"),
            Color.parseColor("#FF5722"), Color.parseColor("#795548"), Color.parseColor("#9E9E9E"),
            Color.parseColor("#607D8B"), Color.parseColor("#D32F2F"), Color.parseColor("#C2185B"),
            Color.parseColor("#7B1FA2"), Color.parseColor("#512DA8"), Color.parseColor("#303F9F"),
            Color.parseColor("#1976D2"), Color.parseColor("#0288D1"), Color.parseColor("#0097A7"),
            Color.parseColor("#00796B"), Color.parseColor("#388E3C"), Color.parseColor("#689F38")
    };

    /** The app's external files directory, or its internal files directory when there is none. */
    public static String getRootExternalPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The root media folder, created when missing. */
    public static String getRootFolder(Context context) {
        return makeFolder(getRootExternalPath(context));
    }

    public static String getImagesFolder(Context context) {
        return makeFolder(getRootFolder(context) + "/" + IMAGES_FOLDER);
    }

    public static String getVideosFolder(Context context) {
        return makeFolder(getRootFolder(context) + "/" + VIDEOS_FOLDER);
    }

    public static String getAudioFolder(Context context) {
        return makeFolder(getRootFolder(context) + "/" + AUDIO_FOLDER);
    }

    public static String getDocumentsFolder(Context context) {
        return makeFolder(getRootFolder(context) + "/" + DOCUMENTS_FOLDER);
    }

    public static String getVideoExternalPath(Context context) {
        return getVideosFolder(context);
    }

    public static String getAudioExternalPath(Context context) {
        return getAudioFolder(context);
    }

    /** The media folder of one chat channel, under the chat channel media root, created when missing. */
    public static String getChannelMediaFolder(Context context, String channel) {
        return makeFolder(String.format("%s/%s/%s", getRootFolder(context),
                context.getString(R.string.chat_channel_media_folder_name), channel));
    }

    private static String makeFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The folder that holds media of this MIME type: images, videos, audio or documents. */
    private static String getFolderForMime(Context context, String mime) {
        if (mime != null && mime.startsWith("image")) return getImagesFolder(context);
        if (mime != null && mime.startsWith("video")) return getVideosFolder(context);
        if (mime != null && mime.startsWith("audio")) return getAudioFolder(context);
        return getDocumentsFolder(context);
    }

    /**
     * A path in the media folder of the MIME type, named after name with the extension of the
     * type, e.g. ("application/pdf", "report") gives .../Documents/report.pdf.
     */
    public static String createPath(Context context, String mime, String name) {
        String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        String fileName = name;
        if (extension != null && !name.toLowerCase(Locale.ROOT).endsWith("." + extension)) {
            fileName = name + "." + extension;
        }
        return new File(getFolderForMime(context, mime), fileName).getAbsolutePath();
    }

    public static String buildCachePath(Context context, String mime, String fileName) {
        return createPath(context, mime, fileName);
    }

    public static void copyFile(File src, File dst) throws IOException {
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src)) {
            copyToFile(in, dst);
        }
    }

    /** Writes the whole stream into file and closes the stream. */
    public static void copyToFile(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
    }

    /** The content of uri; fileName only names it in the error when the URI cannot be opened. */
    public static InputStream openStream(Context context, Uri uri, String fileName) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + fileName);
        }
        return in;
    }

    /** Copies the content of uri to a file named name in folder; null when the copy fails. */
    public static File copyUriToFolder(Context context, Uri uri, String folder, String name) {
        try {
            File dir = new File(folder);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, name);
            copyToFile(openStream(context, uri, name), file);
            return file;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    public static File copyUriToExternalCache(Context context, Uri uri, String name) {
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        return copyUriToFolder(context, uri, cacheDir.getAbsolutePath(), name);
    }

    public static File copyUriToTempFile(String name, Context context, Uri uri, String folder) {
        return copyUriToFolder(context, uri, folder + "/temp", name);
    }

    public static File saveTempFile(String name, Context context, Uri uri, String folder) {
        return copyUriToFolder(context, uri, folder + "/temp", name);
    }

    public static File createTempFileFromUri(Context context, Uri uri, String name) throws IOException {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, name);
        copyToFile(openStream(context, uri, name), file);
        return file;
    }

    /** The display name of a content URI, or the last path segment of any other URI. */
    public static String getFileName(Context context, Uri uri) {
        String result = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (index >= 0) {
                        result = cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /** The file path of a file URI, or the path the content resolver reports for a content URI. */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex("_data");
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        return uri.getPath();
    }

    /** The MIME type of uri: from the content resolver, or from the file extension. */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (extension == null || extension.isEmpty()) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /** Duration of a media file in milliseconds, 0 when it cannot be read. */
    public static int getMediaDuration(Context context, File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, Uri.fromFile(file));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Duration of a media file in whole seconds, 0 when it cannot be read. */
    public static int getVideoDurationSeconds(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : (int) (Long.parseLong(duration) / 1000L);
        } catch (Exception e) {
            Logger.logException(e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Size in B, KB, MB or GB with one decimal, e.g. 1536 gives "1.5 KB". */
    public static String getReadableFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int group = (int) (Math.log10(size) / Math.log10(1024));
        if (group >= units.length) {
            group = units.length - 1;
        }
        if (group == 0) {
            return size + " B";
        }
        return String.format(Locale.getDefault(), "%.1f %s", size / Math.pow(1024, group), units[group]);
    }

    public static String formatFileSize(long size) {
        return getReadableFileSize(size);
    }

    /** A non-negative hash of text, the same for equal texts. */
    public static int computeFingerprint(String text) {
        if (text == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < text.length(); i++) {
            hash = 31 * hash + text.charAt(i);
        }
        return hash & 0x7fffffff;
    }

    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return "";
        }
    }

    /**
     * Decodes the image at path scaled down so that neither side exceeds maxWidth x maxHeight, and
     * saves it in the images folder as name_millis.jpg. Returns the saved path, or the original
     * path when the image cannot be decoded or written.
     */
    public static String saveResizedImage(Context context, String path, int maxWidth, int maxHeight, String name) {
        Bitmap bitmap = decodeScaled(path, maxWidth, maxHeight);
        if (bitmap == null) {
            return path;
        }
        File file = new File(getImagesFolder(context), String.format(Locale.ENGLISH, "%s_%d.jpg", name, System.currentTimeMillis()));
        String saved = saveBitmap(bitmap, file, Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
        return saved != null ? saved : path;
    }

    /** Scales the image at path to fit maxSize x maxSize and saves it with the format of mime. */
    public static String compressImage(Context context, String path, int maxSize, String mime) {
        Bitmap bitmap = decodeScaled(path, maxSize, maxSize);
        if (bitmap == null) {
            return path;
        }
        boolean png = mime != null && mime.equalsIgnoreCase("image/png");
        File file = new File(getImagesFolder(context), String.format(Locale.ENGLISH, "img_%d.%s", System.currentTimeMillis(), png ? "png" : "jpg"));
        String saved = saveBitmap(bitmap, file, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG);
        bitmap.recycle();
        return saved != null ? saved : path;
    }

    /**
     * Keeps a copy of the image at path in the images folder and returns the copy's path; the
     * session only has to exist, it names nothing.
     */
    public static String cacheRemoteImage(Context context, String path, Object session, String mime) {
        if (session == null) {
            return null;
        }
        return compressImage(context, path, 1280, mime);
    }

    private static Bitmap decodeScaled(String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    private static String saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 85, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * Parses a channel mode string such as "+ov-b nick1 nick2 mask" into one StatusInfo per mode
     * letter, in order. Letters that take an argument (o, v, w, b, k, g and, when set, l, C, f, u)
     * consume the next word; unknown letters are skipped.
     */
    public static List<StatusInfo> extractLinks(String modeString) {
        List<StatusInfo> result = new ArrayList<>();
        if (modeString == null || modeString.trim().isEmpty()) {
            return result;
        }
        String[] parts = modeString.trim().split("\\s+");
        String modes = parts[0];
        int arg = 1;
        boolean adding = true;
        for (int i = 0; i < modes.length(); i++) {
            char c = modes.charAt(i);
            if (c == '+') {
                adding = true;
                continue;
            }
            if (c == '-') {
                adding = false;
                continue;
            }
            ChannelMode mode = null;
            for (ChannelMode m : ChannelMode.values()) {
                if (m.symbol.equals(String.valueOf(c))) {
                    mode = m;
                    break;
                }
            }
            boolean takesParam = "ovwbkg".indexOf(c) >= 0 || (adding && "lCfu".indexOf(c) >= 0);
            String param = null;
            if (takesParam && arg < parts.length) {
                param = parts[arg++];
            }
            if (mode == null || mode == ChannelMode.POSITIVE || mode == ChannelMode.NEGATIVE) {
                Log.d(TAG, "unknown mode " + c);
                continue;
            }
            result.add(new StatusInfo(adding, mode, param));
        }
        return result;
    }
}
