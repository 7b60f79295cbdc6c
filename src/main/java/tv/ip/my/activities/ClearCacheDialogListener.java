/*
 * Handles the buttons of the clear-cache confirmation dialog. Code 0 does nothing. Any other code
 * clears local data through the controller and then, after 1000 ms on the main looper, runs a
 * UiRunnable with code 19 that receives this listener.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class ClearCacheDialogListener implements DialogInterface.OnClickListener
{
    public final int action;
    public final AccountOptionsClickListener parent;

    public ClearCacheDialogListener(AccountOptionsClickListener parent_i, int action_i)
    {
        action=action_i;
        parent=parent_i;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        switch (action)
        {
            case 0:
            {
                break;
            }
            default:
            {
                parent.activity.controller.clearLocalData(true);
                Handler handler=new Handler(Looper.getMainLooper());
                handler.postDelayed(new androidx.activity.UiRunnable(19,this),1000);
            }
        }
    }
}
