/*
 * Runs one room feature action for a UserFilterState, chosen by methodIdentifier: mode 0 shows the
 * room URL, 1 opens the room channel, 2 shows the feed room URL and any other value the URL from
 * buildCsmRoomUrl.
 */
package tv.ip.my.activities;

public final class FilterCallback implements TokenCallback {
   public final int methodIdentifier;
   public final RoomFeaturesActivity activity;

   public FilterCallback(RoomFeaturesActivity activity, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.activity = activity;
   }

   @Override
   public final void onResult(UserFilterState item) {
      int methodIdentifier = this.methodIdentifier;
      RoomFeaturesActivity activity = this.activity;
      switch (methodIdentifier) {
         case 0:
            // A disabled item does nothing. Otherwise the item is disabled while the action runs
            // and enabled again within the same call, and each URL is built from the room's
            // display name and shown with the room's topic.
            if (item.enabled) {
               activity.setFeatureEnabled(item, false);
               activity.showMessage(activity.controller.settings.getRoomUrl(activity.roomInfo.getDisplayName()), activity.roomInfo.topic);
               activity.setFeatureEnabled(item, true);
            }
            return;
         case 1:
            if (item.enabled) {
               activity.setFeatureEnabled(item, false);
               activity.openRoomChannel();
               activity.setFeatureEnabled(item, true);
            }
            return;
         case 2:
            if (item.enabled) {
               activity.setFeatureEnabled(item, false);
               activity.showMessage(activity.controller.settings.buildFeedRoomUrl(activity.roomInfo.getDisplayName()), activity.roomInfo.topic);
               activity.setFeatureEnabled(item, true);
            }
            return;
         default:
            if (item.enabled) {
               activity.setFeatureEnabled(item, false);
               activity.showMessage(activity.controller.settings.buildCsmRoomUrl(activity.roomInfo.getDisplayName()), activity.roomInfo.topic);
               activity.setFeatureEnabled(item, true);
            }
            return;
      }
   }
}
