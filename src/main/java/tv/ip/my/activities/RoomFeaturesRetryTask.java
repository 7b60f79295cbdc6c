/*
 * Re-enables a room feature item and redraws the feature list; mode 0 only sets enabled, while any
 * other mode also clears pending first.
 */
package tv.ip.my.activities;

public final class RoomFeaturesRetryTask implements Runnable {
   public final int methodIdentifier;
   public final RoomFeaturesActivity activity;
   public final UserFilterState item;

   public RoomFeaturesRetryTask(RoomFeaturesActivity activity, UserFilterState item, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      int methodIdentifier = this.methodIdentifier;
      RoomFeaturesActivity activity = this.activity;
      UserFilterState item = this.item;
      switch (methodIdentifier) {
         case 0:
            // Any exception thrown while updating the item or the adapter is dropped and the task
            // simply ends.
            try {
               item.enabled = true;
               activity.featureAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            return;
         default:
            try {
               item.pending = false;
               item.enabled = true;
               activity.featureAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
            return;
      }
   }
}
