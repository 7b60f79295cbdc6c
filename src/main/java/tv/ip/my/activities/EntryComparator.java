/*
 * Orders contacts for HostActivity lists by one of three rules chosen by methodIdentifier: mode 0
 * ranks by priority, admin, tag, pin and name, mode 1 by default flag, visibility and id, and any
 * other mode by most recent lastSeen, then id. A negative result puts the first contact earlier.
 */
package tv.ip.my.activities;

import java.util.Comparator;

import tv.ip.my.controller.ChatController;
import tv.ip.my.model.Contact;

/**
 * Raw Comparator; every element compared must be a Contact or the cast in compare fails.
 */
public final class EntryComparator implements Comparator {
   public final int methodIdentifier;
   public final HostActivity owner;

   public EntryComparator(HostActivity owner, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.owner = owner;
   }

   /**
    * Mode 0 sorts by these keys in order: priority above zero, admin, listed in
    * channelModes.tags, pinned, then case-insensitive display name. Only the sign of priority
    * counts, so priorities 3 and 7 tie on that step.
    */
   public final int compareEntries(Contact first, Contact second) {
      int methodIdentifier = this.methodIdentifier;
      // Starts at -1 and becomes 1 only when the walk down the keys finds the second contact ranks
      // higher, which is why each key is checked once in each direction.
      int result = -1;
      switch (methodIdentifier) {
         case 0: {
            int priority = first.sortIndex;
            if (priority <= 0 || second.sortIndex > 0) {
               if (second.sortIndex <= 0 || priority > 0) {
                  BaseActivity activity = this.owner;
                  ChatController controller = activity.controller;
                  String firstNick = first.id;
                  boolean firstAdmin = controller.isAdmin(firstNick);
                  String secondNick = second.id;
                  if (firstAdmin && !activity.controller.isAdmin(secondNick)) {
                     return result;
                  }
                  if (!activity.controller.isAdmin(secondNick) || activity.controller.isAdmin(firstNick)) {
                     if (activity.controller.channelModes.tags.contains(firstNick) && !activity.controller.channelModes.tags.contains(secondNick)) {
                        return result;
                     }
                     if (!activity.controller.channelModes.tags.contains(secondNick) || activity.controller.channelModes.tags.contains(firstNick)) {
                        boolean pinned = first.isFavorite;
                        if (pinned && !second.isFavorite) {
                           return result;
                        }
                        if (!second.isFavorite || pinned) {
                           String displayName = first.displayName;
                           // A null first name returns -1 whatever the second name is; a non-null
                           // first name against a null second one falls out to 1.
                           if (displayName == null) {
                              return result;
                           }
                           if (second.displayName != null) {
                              return displayName.toLowerCase().compareTo(second.displayName.toLowerCase());
                           }
                        }
                     }
                  }
               }
               result = 1;
            }
            return result;
         }
         case 1: {
            boolean isDefault = first.isDefault;
            // Mode 1: a default contact precedes a non-default one, then a visible one precedes a
            // hidden one, and ties fall to case-insensitive id, so "Bob" and "bob" compare equal.
            if (!isDefault || second.isDefault) {
               if (!second.isDefault || isDefault) {
                  boolean online = first.isVisible;
                  if (online && !second.isVisible) {
                     return result;
                  }
                  if (!second.isVisible || online) {
                     return first.id.toLowerCase().compareTo(second.id.toLowerCase());
                  }
               }
               result = 1;
            }
            return result;
         }
         default: {
            long lastSeen = first.lastSeen;
            long otherLastSeen = second.lastSeen;
            // Descending by lastSeen: 100 against 200 gives 1, placing the 200 contact first;
            // equal times fall back to case-insensitive id.
            if (lastSeen < otherLastSeen) {
               result = 1;
            } else if (lastSeen == otherLastSeen) {
               result = first.id.toLowerCase().compareTo(second.id.toLowerCase());
            }
            return result;
         }
      }
   }

   @Override
   public final int compare(Object first, Object second) {
      // All three cases call compareEntries, which switches on methodIdentifier again to pick the
      // rule.
      switch (this.methodIdentifier) {
         case 0:
            return this.compareEntries((Contact) first, (Contact) second);
         case 1:
            return this.compareEntries((Contact) first, (Contact) second);
         default:
            return this.compareEntries((Contact) first, (Contact) second);
      }
   }
}
