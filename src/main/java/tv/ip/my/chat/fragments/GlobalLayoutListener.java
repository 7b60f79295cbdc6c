/*
 * Keeps the owner fragment's stored screenWidth and screenHeight in step with its video container,
 * and asks the owner to resize the avatar and schedule a layout update whenever that size changes.
 */
package tv.ip.my.chat.fragments;

import android.view.ViewTreeObserver;

public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final VideoChannelFragment owner;

    public GlobalLayoutListener(VideoChannelFragment owner) {
        this.owner = owner;
    }

    public void onGlobalLayout() {
        // Only a change in either dimension triggers work, so layout passes that keep the same
        // size do nothing.
        if (this.owner.screenWidth != this.owner.videoContainer.getWidth() || this.owner.screenHeight != this.owner.videoContainer.getHeight()) {
            this.owner.videoContainer.getWidth();
            this.owner.videoContainer.getHeight();
            this.owner.screenHeight = this.owner.videoContainer.getHeight();
            this.owner.screenWidth = this.owner.videoContainer.getWidth();
            this.owner.resizeAvatar();
            this.owner.scheduleLayoutUpdate();
        }

    }
}
