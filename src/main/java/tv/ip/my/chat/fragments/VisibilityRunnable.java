/*
 * Shows the speaking indicator of the ParticipantView stored under key in the fragment's
 * nameLabels map when visibility is 0, and hides it for any other value. A missing entry is
 * ignored.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import tv.ip.my.util.ParticipantView;

public final class VisibilityRunnable implements Runnable {

   public final int visibility;
   public final VideoChannelFragment listAdapter;
   public final Long key;

   public VisibilityRunnable(VideoChannelFragment listAdapter, Long key, int visibility) {
      this.visibility = visibility;
      this.listAdapter = listAdapter;
      this.key = key;
   }

   @Override
   public final void run() {
      // visibility is compared with 0 here, not passed to setVisibility, so any non-zero value
      // hides.
      switch (this.visibility) {
         case 0:
            ParticipantView view = (ParticipantView) this.listAdapter.nameLabels.get(this.key);
            if (view != null) {
               view.speakingIndicator.setVisibility(View.VISIBLE);
            }
            break;
         default:
            ParticipantView participantView = (ParticipantView) this.listAdapter.nameLabels.get(this.key);
            if (participantView != null) {
               participantView.speakingIndicator.setVisibility(View.GONE);
            }
      }

   }
}
