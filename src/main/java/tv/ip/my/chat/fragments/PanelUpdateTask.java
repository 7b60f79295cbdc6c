/*
 * Rebuilds the video panel for one participant id on the owning fragment. It removes the id's
 * existing stream view, name label and background from the video container and from the fragment's
 * maps. It then adds a fresh background, a new VideoTextureView and a name overlay, recording each
 * in the maps under the same id. The work runs in two guarded phases: a failure while tearing down
 * ends the task before anything new is added, while a failure while building may leave a
 * background with no stream.
 */
package tv.ip.my.chat.fragments;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import tv.ip.my.myheart.VideoTextureView;
import tv.ip.my.util.OverlayLayout;
import tv.ip.my.util.ParticipantView;

public final class PanelUpdateTask implements Runnable {
    public final VideoChannelFragment owner;
    public final Long id;
    public final String nick;
    public final String label;
    public final boolean muted;
    public final boolean lowLatency;
    public PanelUpdateTask(VideoChannelFragment videoChannelFragment, Long id, String nick, String label, boolean muted, boolean lowLatency) {
        this.owner = videoChannelFragment;
        this.id = id;
        this.nick = nick;
        this.label = label;
        this.muted = muted;
        this.lowLatency = lowLatency;
    }

    @Override
    public final void run() {
        Long id = this.id;
        String nick = this.nick;
        String label = this.label;
        boolean muted = this.muted;
        VideoChannelFragment owner = this.owner;
        Map backgroundViews = owner.backgroundViews;
        Map nameLabels = owner.nameLabels;
        Map streamViews = owner.streamViews;
        FragmentActivity activity;
        try {
            VideoTextureView oldStream = (VideoTextureView) streamViews.get(id);
            if (oldStream != null) {
                // The camera and YouTube streams, which the fragment holds in its own fields, are
                // only detached from the container and not destroyed.
                if (!oldStream.equals(owner.cameraStream) && !oldStream.equals(owner.youtubeStream)) {
                    oldStream.destroy();
                }
                owner.videoContainer.removeView(oldStream);
            }
            ParticipantView oldLabel = (ParticipantView) nameLabels.get(id);
            if (oldLabel != null) {
                owner.videoContainer.removeView(oldLabel);
            }
            OverlayLayout oldBackground = (OverlayLayout) backgroundViews.get(id);
            if (oldBackground != null) {
                owner.videoContainer.removeView(oldBackground);
            }
            // Clearing the pending bucket and all three map entries keeps the maps in step with
            // the container before the new views go in.
            owner.pendingBuckets.remove(id);
            streamViews.remove(id);
            nameLabels.remove(id);
            backgroundViews.remove(id);
            OverlayLayout background = owner.createBackgroundView();
            owner.videoContainer.addView(background);
            backgroundViews.put(id, background);
            // The activity is read inside the first try, so a failure here also ends the task
            // before anything is built.
            activity = owner.getActivity();
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        boolean lowLatency = this.lowLatency;
        try {
            // Low latency applies only when lowLatency is set and no camera fragment exists.
            boolean useLowLatency = lowLatency && owner.cameraFragment == null;
            VideoTextureView stream = new VideoTextureView(owner, activity, id, nick, label, muted, useLowLatency);
            stream.initGestures();
            // The stream fills the container and is added after the background, so it comes later
            // in the child order.
            owner.videoContainer.addView(stream, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            streamViews.put(id, stream);
            // Positive ids look up the channel by nick to get its display name, while zero or
            // negative ids show the nick as is; the label is added last.
            ParticipantView nickLabel = owner.createOverlayView(nick, id.longValue() > 0L ? owner.controller.findChannel(nick).getDisplayName(owner.getContext()) : nick);
            owner.videoContainer.addView(nickLabel);
            nameLabels.put(id, nickLabel);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
