package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.model.Contact;
import tv.ip.my.myheart.VideoTextureView;
import tv.ip.my.util.OverlayLayout;
import tv.ip.my.util.ParticipantView;

/**
 * One runnable class for four jobs on a VideoChannelFragment, chosen by action. 0 shows controls,
 * 1 lays out stream views, 2 requests the streams to receive, and any other value hides the avatar
 * and controls.
 */
public final class GridLayoutRunnable implements Runnable {
  public final int action;
  public final VideoChannelFragment owner;

  public GridLayoutRunnable(VideoChannelFragment videoChannelFragment, int action) {
    this.action = action;
    this.owner = videoChannelFragment;
  }

  @Override
  public final void run() {
    final int action = this.action;
    final VideoChannelFragment videoConferenceFragment = this.owner;
    switch (action) {
      case 0: {
        // Controls are shown only when currentUsers is empty.
        if (videoConferenceFragment.currentUsers.size() <= 0) {
          videoConferenceFragment.showControls();
        }
        return;
      }
      case 1: {
        // Drops any queued layoutTask, so the layout does not run twice in a row.
        videoConferenceFragment.mainHandler.removeCallbacks(videoConferenceFragment.layoutTask);
        final Map streamViews = videoConferenceFragment.streamViews;
        final int size = streamViews.size();
        // With no stream views, nothing is laid out.
        if (size > 0) {
          final boolean hideCameraPreview = videoConferenceFragment.controller.settings.hideCameraPreview;
          final boolean hasCameraStream = streamViews.size() > 1;
          final boolean b = false;
          // busy ends up true only when the preview is hidden, there is more than one view,
          // channelModes.forced (multi-voice) is set, the camera fragment is sharing and the current server has no
          // enabled entry.
          boolean busy = hideCameraPreview && hasCameraStream;
          final ChatController controller = videoConferenceFragment.controller;
          boolean busy2 = false;
          checkSharing:
          {
            if (busy && controller.channelModes.forced) {
              final MediaFragment cameraFragment = videoConferenceFragment.cameraFragment;
              if (cameraFragment != null && cameraFragment.isSharing()) {
                final ChatController controller2 = videoConferenceFragment.controller;
                if (!controller2.hasEnabledEntry(controller2.getOwnNick())) {
                  busy2 = true;
                  break checkSharing;
                }
              }
            }
            busy2 = false;
          }
          videoConferenceFragment.busy = (busy && busy2);
          videoConferenceFragment.pipEnabled = b;
          final boolean othersHidden = videoConferenceFragment.othersHidden;
          final Map backgroundViews = videoConferenceFragment.backgroundViews;
          final Map nameLabels = videoConferenceFragment.nameLabels;
          if (othersHidden) {
            // only the pinned stream is shown full screen
            final Long pinnedId = videoConferenceFragment.pinnedId;
            if (pinnedId != null) {
              // -1 is MATCH_PARENT and gravity 51 is top-left, so the pinned stream fills the
              // screen.
              videoConferenceFragment.layoutPipStream(pinnedId, (VideoTextureView) streamViews.get(pinnedId), -1, -1, 0, 0);
              VideoChannelFragment.applyOverlayLayout((ParticipantView) nameLabels.get(pinnedId), -1, -1, 0, 0, 51);
              VideoChannelFragment.applyBackgroundLayout((OverlayLayout) backgroundViews.get(pinnedId), -1, -1, 0, 0, 51);
              // With exactly two streams and a special user, the lowest other id becomes the
              // picture-in-picture view. The loop stops after one. Errors setting visibility are
              // logged so the other view still shows.
              if (size == 2 && videoConferenceFragment.controller.isSpecialUser()) {
                videoConferenceFragment.pipEnabled = true;
                for (final Long n : new TreeSet<Long>(streamViews.keySet())) {
                  if (!videoConferenceFragment.pinnedId.equals(n)) {
                    videoConferenceFragment.layoutPip(n);
                    try {
                      ((ParticipantView)nameLabels.get(n)).setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex) {
                      ex.printStackTrace();
                    }
                    try {
                      ((OverlayLayout)backgroundViews.get(n)).setVisibility(View.VISIBLE);
                    }
                    catch (Exception ex2) {
                      ex2.printStackTrace();
                    }
                    break;
                  }
                }
              }
            }
            // The grid below is skipped in this mode, even when pinnedId is null.
            break;
          }
          // Number of grid cells. It drops by one for the camera when busy, and by one more below
          // if the self stream is in the set.
          int n2 = size;
          if (videoConferenceFragment.busy) {
            n2 = size - 1;
          }
          // Descending order puts the highest id in the first cell.
          final TreeSet<Long> set = new TreeSet<Long>(streamViews.keySet());
          final NavigableSet<Long> descendingSet = set.descendingSet();
          final Long cameraId = videoConferenceFragment.cameraId;
          if (videoConferenceFragment.busy) {
            descendingSet.remove(cameraId);
          }
          final String selfId = (String) videoConferenceFragment.controller.emojiCompat.d_2;
          long n3;
          Contact channel;
          // A self channel with createdAt above zero is taken out of the grid and enabled for
          // picture-in-picture. An empty or unknown selfId leaves n3 at 0.
          if (!selfId.isEmpty() && (channel = videoConferenceFragment.controller.findChannel(selfId)) != null
              && (n3 = channel.createdAt) > 0L) {
            if (descendingSet.remove(n3)) {
              --n2;
            }
            videoConferenceFragment.pipEnabled = true;
          } else {
            n3 = 0L;
          }
          int n4;
          if (n2 > 0) {
            final int screenWidth = videoConferenceFragment.screenWidth;
            final int screenHeight = videoConferenceFragment.screenHeight;
            // Columns by count: 1 to 2 gives 1, 3 to 10 gives 2, 11 to 24 gives 3, more than 24
            // gives 4. Rows are ceil(count / columns), so 7 streams give 2 columns and 4 rows.
            if (n2 > 24) {
              n4 = 4;
            }
            else if (n2 > 10) {
              n4 = 3;
            }
            else if (n2 <= 2) {
              n4 = 1;
            }
            else {
              n4 = 2;
            }
            final int n5 = (int)Math.ceil((float) n2 / n4);
            final ArrayList list = new ArrayList(descendingSet);
            final String altId = (String) videoConferenceFragment.controller.emojiCompat.e_2;
            // If the altId stream is in the grid, it moves to the first cell.
            if (!altId.isEmpty()) {
              final Contact channel2 = videoConferenceFragment.controller.findChannel(altId);
              if (channel2 != null) {
                final long createdAt = channel2.createdAt;
                if (createdAt > 0L && list.remove(createdAt)) {
                  list.add(0, channel2.createdAt);
                }
              }
            }
            final int defaultServerPort = SettingsStore.DEFAULT_SERVER_PORT;
            // in landscape-like screens columns and rows are swapped
            int n6;
            // Example with 7 streams: 1080x1920 keeps 2 columns of 540 px and 4 rows of 480 px.
            // 1920x1080 swaps to 4 columns of 480 px and 2 rows of 540 px.
            if (screenHeight > (int)(screenWidth * 0.75) || screenHeight > screenWidth) {
              n6 = n5;
            }
            else {
              final int n7 = n4;
              n4 = n5;
              n6 = n7;
            }
            // Integer division can leave a few pixels unused at the right and bottom edges.
            final int n8 = screenWidth / n4;
            final int n9 = screenHeight / n6;
            final Iterator<Long> iterator = list.iterator();
            int n10 = 0;
            while (iterator.hasNext()) {
              final Long n11 = iterator.next();
              final VideoTextureView streamView = (VideoTextureView) streamViews.get(n11);
              // Cells fill row by row. With 2 columns, index 5 goes to row 2, column 1 (0-based),
              // at x = n8 and y = 2 * n9.
              final int n12 = n10 / n4 * n9;
              final int n13 = n10 % n4 * n8;
              videoConferenceFragment.layoutPipStream(n11, streamView, n8, n9, n13, n12);
              VideoChannelFragment.applyOverlayLayout((ParticipantView) nameLabels.get(n11), n8, n9, n13, n12, 51);
              VideoChannelFragment.applyBackgroundLayout((OverlayLayout) backgroundViews.get(n11), n8, n9, n13, n12, 51);
              ++n10;
            }
          }
          // Only a found self channel, where n3 is above 0, gets the picture-in-picture layout.
          if (videoConferenceFragment.pipEnabled && n3 > 0L) {
            videoConferenceFragment.layoutPip(n3);
          }
          if (videoConferenceFragment.busy) {
            // the camera preview is kept as a tiny view in the corner
            final int n14 = (int)(videoConferenceFragment.displayMetrics.density * 2.0f);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(n14, n14);
            layoutParams.gravity = 51;
            try {
              ((VideoTextureView)streamViews.get(cameraId)).setLayoutParams(layoutParams);
              ((VideoTextureView)streamViews.get(cameraId)).setVisibility(View.VISIBLE);
              ((VideoTextureView)streamViews.get(cameraId)).bringToFront();
              ((VideoTextureView)streamViews.get(cameraId)).setInPipMode(true);
            }
            catch (Exception ex3) {
              ex3.printStackTrace();
            }
            VideoChannelFragment.applyOverlayLayout((ParticipantView) nameLabels.get(cameraId), 0, 0, 0, 0, 51);
            VideoChannelFragment.applyBackgroundLayout((OverlayLayout) backgroundViews.get(cameraId), 0, 0, 0, 0, 51);
          }
          return;
        }
        return;
      }
      case 2: {
        // While others are hidden, only the pinned stream is requested.
        if (videoConferenceFragment.othersHidden) {
          final Long pinnedId2 = videoConferenceFragment.pinnedId;
          if (pinnedId2 != null) {
            videoConferenceFragment.controller.serviceHub.client.getComunicator().requestSelectMediaIdRx((int)(long)pinnedId2);
            return;
          }
        }
        // If emojiCompat.c is non-empty, every stream id is requested in ascending order and
        // narrowed to int. Otherwise all streams are requested.
        if (!((List) videoConferenceFragment.controller.emojiCompat.c).isEmpty()) {
          final int[] array = new int[new TreeSet(videoConferenceFragment.streamViews.keySet()).size()];
          int n15 = 0;
          final Iterator<Long> iterator2 = new TreeSet<Long>(videoConferenceFragment.streamViews.keySet()).iterator();
          while (iterator2.hasNext()) {
            final Long n16 = iterator2.next();
            if (n15 < array.length) {
              array[n15] = (int)(long)n16;
            }
            ++n15;
          }
          videoConferenceFragment.controller.serviceHub.client.getComunicator().requestSelectMediaIdRxSet(array, true, false);
          return;
        }
        videoConferenceFragment.controller.serviceHub.client.getComunicator().requestSelectMediaIdRxAll();
        return;
      }
      default: {
        // Cancels the pending hide so it cannot fire after the controls are already hidden.
        videoConferenceFragment.hideHandler.removeCallbacks(videoConferenceFragment.hideControlsTask);
        videoConferenceFragment.avatarContainer.setVisibility(View.GONE);
        videoConferenceFragment.controlsVisible = false;
      }
    }
  }
}
