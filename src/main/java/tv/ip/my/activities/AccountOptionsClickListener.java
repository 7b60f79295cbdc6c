/*
 * Handles the taps on the account options screen. The action code chosen at construction picks
 * which confirmation dialog opens. Action 0 opens the logout dialog, and its buttons get
 * DialogActionListener instances. Any other code opens the clear-cache dialog, whose buttons get
 * ClearCacheDialogListener instances. Either dialog is stored in the activity's alertDialog field.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.view.View;

import java.util.Objects;

import tv.ip.box.R;

public final class AccountOptionsClickListener implements View.OnClickListener
{
    public final int action;
    public final AccountOptionsActivity activity;

    public AccountOptionsClickListener(AccountOptionsActivity activity_i, int action_i)
    {
        action=action_i;
        activity=activity_i;
    }

    @Override
    public void onClick(View view)
    {
        switch (action)
        {
            case 0:
            {
                // The positive button gets code 1 and the negative button gets code 0; each button
                // listener receives this object so it can reach the activity.
                activity.alertDialog=new AlertDialog.Builder(Objects.requireNonNull(activity))
                        .setTitle(R.string.logout_dialog_title)
                        .setMessage(R.string.logout_dialog_message)
                        .setPositiveButton(R.string.logout, new DialogActionListener(this,1))
                        .setNegativeButton(R.string.cancel, new DialogActionListener(this, 0))
                        .show();
                break;
            }
            default:
            {
                // ClearCacheDialogListener treats code 0 as cancel and does nothing, and it
                // reaches the controller through this listener's activity field.
                activity.alertDialog=new AlertDialog.Builder(Objects.requireNonNull(activity))
                        .setTitle(R.string.clear_cache_dialog_title)
                        .setMessage(R.string.clear_cache__dialog_message)
                        .setPositiveButton(R.string.clear_cache, new ClearCacheDialogListener(this, 1))
                        .setNegativeButton(R.string.cancel, new ClearCacheDialogListener(this, 0))
                        .show();
            }
        }
    }
}
