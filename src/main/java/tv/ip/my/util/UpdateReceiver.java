/*
 * Relaunches the main activity in a new, cleared task on any broadcast this receiver gets,
 * whatever the intent holds.
 */
package tv.ip.my.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tv.ip.my.activities.MyMainActivity;

public class UpdateReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Intent launchIntent = new Intent(context, MyMainActivity.class);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launchIntent);
    }
}
