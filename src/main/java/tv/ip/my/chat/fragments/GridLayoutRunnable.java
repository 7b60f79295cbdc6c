/*
 * Runs one of several layout or stream-selection jobs for a VideoChannelFragment, chosen by
 * action, so one class can act as several different Runnables. Action 1 places every video view in
 * streamViews. It shows either the pinned stream alone or a grid of cells sized from screenWidth
 * and screenHeight, with the self stream moved to picture-in-picture and, when busy, the camera
 * preview shrunk into a corner. Action 2 asks the client communicator which media ids to receive.
 * Action 0 reveals the controls when no users are present, and any other value hides them. Each
 * job reads and writes fields of the owner fragment directly.
 */
package tv.ip.my.chat.fragments;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import tv.ip.my.controller.ChatController;
import tv.ip.my.model.Contact;
import tv.ip.my.myheart.VideoTextureView;
import tv.ip.my.util.OverlayLayout;
import tv.ip.my.util.ParticipantView;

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
        // A size of zero or less means no current users; when users are present the controls are
        // left as they are.
        if (videoConferenceFragment.currentUsers.size() <= 0) {
          videoConferenceFragment.showControls();
        }
        return;
      }
      case 1: {
        // Drops any pending post of layoutTask, so a layout queued before this one does not run
        // again right after it.
        videoConferenceFragment.mainHandler.removeCallbacks(videoConferenceFragment.layoutTask);
        final Map streamViews = videoConferenceFragment.streamViews;
        final int size = streamViews.size();
        // With no stream views nothing is laid out and the runnable returns.
        if (size > 0) {
          final boolean hideCameraPreview = videoConferenceFragment.controller.settings.hideCameraPreview;
          final boolean hasCameraStream = streamViews.size() > 1;
          // busy ends up true only when the preview is hidden, there is more than one view,
          // channelModes.forced (multi-voice) is set, the camera fragment is sharing and the current server has no
          // enabled entry.
          boolean busy = hideCameraPreview && hasCameraStream;
          final ChatController controller = videoConferenceFragment.controller;
          // The labelled block leaves busy2 true only when every nested check passes; breaking out
          // skips the reset to false below.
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
          // busy is recomputed on every layout. pipEnabled starts false so that only the branches
          // below can turn it on.
          videoConferenceFragment.busy = (busy && busy2);
          videoConferenceFragment.pipEnabled = false;
          final boolean othersHidden = videoConferenceFragment.othersHidden;
          final Map backgroundViews = videoConferenceFragment.backgroundViews;
          final Map nameLabels = videoConferenceFragment.nameLabels;
          if (othersHidden) {
            // only the pinned stream is shown full screen
            final Long pinnedId = videoConferenceFragment.pinnedId;
            // If nothing is pinned while the others are hidden, no view is moved at all.
            if (pinnedId != null) {
              videoConferenceFragment.layoutPipStream(pinnedId, (VideoTextureView) streamViews.get(pinnedId), -1, -1, 0, 0);
              VideoChannelFragment.applyOverlayLayout((ParticipantView) nameLabels.get(pinnedId), -1, -1, 0, 0, Gravity.TOP | Gravity.LEFT);
              VideoChannelFragment.applyBackgroundLayout((OverlayLayout) backgroundViews.get(pinnedId), -1, -1, 0, 0, Gravity.TOP | Gravity.LEFT);
              // With exactly two streams and a special user, the first non-pinned id in ascending
              // order goes to picture-in-picture and its label and background are made visible.
              // The break stops after that one id.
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
            // Leaves the switch, and so run, without building a grid.
            break;
          }
          // The shrunk camera preview takes no grid cell, so one cell is dropped when busy.
          int cellCount = size;
          if (videoConferenceFragment.busy) {
            cellCount = size - 1;
          }
          final TreeSet<Long> set = new TreeSet<Long>(streamViews.keySet());
          // Streams fill the cells from the highest id down.
          final NavigableSet<Long> descendingSet = set.descendingSet();
          final Long cameraId = videoConferenceFragment.cameraId;
          if (videoConferenceFragment.busy) {
            descendingSet.remove(cameraId);
          }
          final String selfId = (String) videoConferenceFragment.controller.emojiCompat.d_2;
          long selfStreamId;
          Contact channel;
          // A self channel with createdAt above zero is taken out of the grid and enabled for
          // picture-in-picture. An empty or unknown selfId leaves selfStreamId at 0.
          if (!selfId.isEmpty() && (channel = videoConferenceFragment.controller.findChannel(selfId)) != null
              && (selfStreamId = channel.createdAt) > 0L) {
            // The self stream frees a cell only if it was in the grid set, but pipEnabled is set
            // either way.
            if (descendingSet.remove(selfStreamId)) {
              --cellCount;
            }
            videoConferenceFragment.pipEnabled = true;
          } else {
            selfStreamId = 0L;
          }
          int columnCount;
          if (cellCount > 0) {
            final int screenWidth = videoConferenceFragment.screenWidth;
            final int screenHeight = videoConferenceFragment.screenHeight;
            // Columns by cell count: 1 or 2 cells use 1 column, 3 to 10 use 2, 11 to 24 use 3, and
            // 25 or more use 4. gridRows rounds up, so 5 cells in 2 columns give 3 rows.
            if (cellCount > 24) {
              columnCount = 4;
            }
            else if (cellCount > 10) {
              columnCount = 3;
            }
            else if (cellCount <= 2) {
              columnCount = 1;
            }
            else {
              columnCount = 2;
            }
            final int gridRows = (int)Math.ceil((float) cellCount / columnCount);
            final ArrayList list = new ArrayList(descendingSet);
            // If the altId channel's stream is in the grid, it is moved to the front so it takes
            // the first cell.
            final String altId = (String) videoConferenceFragment.controller.emojiCompat.e_2;
            if (!altId.isEmpty()) {
              final Contact channel2 = videoConferenceFragment.controller.findChannel(altId);
              if (channel2 != null) {
                final long createdAt = channel2.createdAt;
                // createdAt is a primitive long, so it is boxed here and remove(Object) runs,
                // which removes that value and not an index.
                if (createdAt > 0L && list.remove(createdAt)) {
                  list.add(0, channel2.createdAt);
                }
              }
            }
            // in landscape-like screens columns and rows are swapped
            int rowCount;
            // Worked case for 5 cells on a 1080 by 1920 screen: height exceeds width, so 2 columns
            // by 3 rows give cells of 540 by 640. At 1920 by 1080, 1080 is not above 1440, so the
            // grid becomes 3 columns by 2 rows of 640 by 540.
            if (screenHeight > (int)(screenWidth * 0.75) || screenHeight > screenWidth) {
              rowCount = gridRows;
            }
            else {
              final int oldColumnCount = columnCount;
              columnCount = gridRows;
              rowCount = oldColumnCount;
            }
            // Integer division can leave a few pixels unused at the right and bottom edges.
            final int cellWidth = screenWidth / columnCount;
            final int cellHeight = screenHeight / rowCount;
            final Iterator<Long> iterator = list.iterator();
            int cellIndex = 0;
            while (iterator.hasNext()) {
              final Long streamId = iterator.next();
              final VideoTextureView streamView = (VideoTextureView) streamViews.get(streamId);
              // Cells fill row by row. With 2 columns, index 5 goes to row 2, column 1 (0-based),
              // at x = cellWidth and y = 2 * cellHeight.
              final int cellTop = cellIndex / columnCount * cellHeight;
              final int cellLeft = cellIndex % columnCount * cellWidth;
              videoConferenceFragment.layoutPipStream(streamId, streamView, cellWidth, cellHeight, cellLeft, cellTop);
              VideoChannelFragment.applyOverlayLayout((ParticipantView) nameLabels.get(streamId), cellWidth, cellHeight, cellLeft, cellTop, Gravity.TOP | Gravity.LEFT);
              VideoChannelFragment.applyBackgroundLayout((OverlayLayout) backgroundViews.get(streamId), cellWidth, cellHeight, cellLeft, cellTop, Gravity.TOP | Gravity.LEFT);
              ++cellIndex;
            }
          }
          // Only a found self channel, where selfStreamId is above 0, gets the picture-in-picture layout.
          if (videoConferenceFragment.pipEnabled && selfStreamId > 0L) {
            videoConferenceFragment.layoutPip(selfStreamId);
          }
          if (videoConferenceFragment.busy) {
            // the camera preview is kept as a tiny view in the corner
            final int previewSize = (int)(videoConferenceFragment.displayMetrics.density * 2.0f);
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(previewSize, previewSize);
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            // Any failure while adjusting the camera view, such as a missing map entry, is
            // printed, and the label and background are still resized afterwards.
            try {
              ((VideoTextureView)streamViews.get(cameraId)).setLayoutParams(layoutParams);
              ((VideoTextureView)streamViews.get(cameraId)).setVisibility(View.VISIBLE);
              ((VideoTextureView)streamViews.get(cameraId)).bringToFront();
              ((VideoTextureView)streamViews.get(cameraId)).setInPipMode(true);
            }
            catch (Exception ex3) {
              ex3.printStackTrace();
            }
            VideoChannelFragment.applyOverlayLayout((ParticipantView) nameLabels.get(cameraId), 0, 0, 0, 0, Gravity.TOP | Gravity.LEFT);
            VideoChannelFragment.applyBackgroundLayout((OverlayLayout) backgroundViews.get(cameraId), 0, 0, 0, 0, Gravity.TOP | Gravity.LEFT);
          }
          return;
        }
        return;
      }
      case 2: {
        // When the others are hidden and a stream is pinned, only that one media id is requested.
        if (videoConferenceFragment.othersHidden) {
          final Long pinnedId2 = videoConferenceFragment.pinnedId;
          if (pinnedId2 != null) {
            videoConferenceFragment.controller.serviceHub.client.getComunicator().requestSelectMediaIdRx((int)(long)pinnedId2);
            return;
          }
        }
        // If the controller's list c is non-empty, the exact set of shown stream ids is requested;
        // otherwise all media is requested.
        if (!((List) videoConferenceFragment.controller.emojiCompat.c).isEmpty()) {
          // The array is sized from one sorted copy of the keys and filled from a second copy. The
          // idIndex check keeps writes inside the array if the map changed between the two copies.
          // Each id is narrowed to int.
          final int[] array = new int[new TreeSet(videoConferenceFragment.streamViews.keySet()).size()];
          int idIndex = 0;
          final Iterator<Long> iterator2 = new TreeSet<Long>(videoConferenceFragment.streamViews.keySet()).iterator();
          while (iterator2.hasNext()) {
            final Long mediaId = iterator2.next();
            if (idIndex < array.length) {
              array[idIndex] = (int)(long)mediaId;
            }
            ++idIndex;
          }
          videoConferenceFragment.controller.serviceHub.client.getComunicator().requestSelectMediaIdRxSet(array, true, false);
          return;
        }
        videoConferenceFragment.controller.serviceHub.client.getComunicator().requestSelectMediaIdRxAll();
        return;
      }
      default: {
        // Cancels a pending hideControlsTask, since the controls are hidden here directly.
        videoConferenceFragment.hideHandler.removeCallbacks(videoConferenceFragment.hideControlsTask);
        videoConferenceFragment.avatarContainer.setVisibility(View.GONE);
        videoConferenceFragment.controlsVisible = false;
      }
    }
  }
}
