/*
 * Base for a playable media item holding an id, a title, a URL, a file path, a duration and a
 * size. Subclasses supply preparing, playing on a given audio stream and resolving files.
 */
package tv.ip.my.util;

import android.content.Context;

public abstract class MediaSource {
    public String id;
    public String title, url, filePath;
    public int durationSeconds;
    public long sizeBytes;

    public abstract void prepare();
    public abstract void play(Context context, int audioStream);
    public abstract String[] resolveFiles(Context context);
    public String getFilePath() {
        return filePath;
    }
}
