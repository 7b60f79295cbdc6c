/*
 * Counts the frames an ImageReader delivers to a Camera2VideoFragment and hands each latest image
 * to the fragment's background handler. The count is kept on the fragment in frameCount and
 * frameCountStart, and it restarts once at least a second has passed since the window began.
 */
package tv.ip.my.chat.fragments;

import android.media.Image;
import android.media.ImageReader;

public final class ImageAvailableListener implements ImageReader.OnImageAvailableListener {

    /**
     * The <code>{@link Camera2VideoFragment}</code> that owns this listener.
     */
    public final Camera2VideoFragment fragment;

    /**
     * Instantiates a new listener.
     * @param fragment the <code>{@link Camera2VideoFragment}</code> that owns this listener.
     */
    public ImageAvailableListener (final Camera2VideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onImageAvailable (final ImageReader reader) {
        final long now = System.currentTimeMillis();
        // The reset runs before the increment, so the frame that opens a new window counts as 1.
        if (now >= fragment.frameCountStart + 1000) {
            final int frames = fragment.frameCount;
            fragment.frameCount = 0;
            fragment.frameCountStart = now;
        }
        fragment.frameCount++;

        try {
            // acquireLatestImage skips older queued frames; any exception here or in posting is
            // only printed.
            final Image image = reader.acquireLatestImage();
            fragment.backgroundHandler.post(new tv.ip.my.activities.ActionRunnable(fragment, 14, image));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
