/*
 * methodIdentifier 0 targets overlayView and any other value fullscreenOverlayView; either way the
 * owner's animating flag for that overlay is cleared once the animator ends.
 */
package tv.ip.my.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Finishes the hide animation for one of two overlays.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
   public final int methodIdentifier;
   public final HostActivity owner;

   public AnimationEndListener(HostActivity owner, int methodIdentifier) {
      super();
      this.methodIdentifier = methodIdentifier;
      this.owner = owner;
   }

   @Override
   public final void onAnimationEnd(Animator animator) {
      int methodIdentifier = this.methodIdentifier;
      HostActivity owner = this.owner;
      switch (methodIdentifier) {
         case 0:
            super.onAnimationEnd(animator);
            owner.overlayView.setVisibility(View.GONE);
            owner.overlayAnimating = false;
            return;
         default:
            super.onAnimationEnd(animator);
            owner.fullscreenOverlayAnimating = false;
            // A pinned fullscreen overlay stays visible after its animation ends; only its flag is
            // reset.
            if (!owner.overlayPinned) {
               owner.fullscreenOverlayView.setVisibility(View.GONE);
            }
            return;
      }
   }
}
