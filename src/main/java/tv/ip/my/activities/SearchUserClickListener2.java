/*
 * Opens the profile of a clicked search result through the adapter's MySearchUserList. Both modes
 * do the same; the adapter gives mode 0 to the title view and mode 1 to the avatar.
 */
package tv.ip.my.activities;

import android.view.View;

import tv.ip.my.model.User;
import tv.ip.my.model.UserBase;

public final class SearchUserClickListener2 implements View.OnClickListener {
   public final int methodIdentifier;
   public final UserSearchAdapter adapter;
   public final User user;

   public SearchUserClickListener2(UserSearchAdapter adapter, User user, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.adapter = adapter;
      this.user = user;
   }

   @Override
   public final void onClick(View view) {
      int methodIdentifier = this.methodIdentifier;
      UserBase user = this.user;
      UserSearchAdapter adapter = this.adapter;
      switch (methodIdentifier) {
         case 0:
            adapter.list.openProfile(user.nick);
            return;
         default:
            adapter.list.openProfile(user.nick);
            return;
      }
   }
}
