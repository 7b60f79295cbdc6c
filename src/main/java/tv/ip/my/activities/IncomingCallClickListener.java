/*
 * Routes a click on the incoming call screen: modes 0 and 1 both answer the call and any other
 * mode hangs up.
 */
package tv.ip.my.activities;

import android.view.View;

public final class IncomingCallClickListener implements View.OnClickListener {
   public final int methodIdentifier;
   public final MyIncomingCallActivity activity;

   public IncomingCallClickListener(MyIncomingCallActivity activity, int methodIdentifier) {
      this.methodIdentifier = methodIdentifier;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      int methodIdentifier = this.methodIdentifier;
      MyIncomingCallActivity activity = this.activity;
      switch (methodIdentifier) {
         case 0:
            activity.answerCall();
            return;
         case 1:
            activity.answerCall();
            return;
         default:
            // Every hang-up from this listener passes the same fixed flags, true then false.
            activity.hangUp(true, false);
            return;
      }
   }
}
