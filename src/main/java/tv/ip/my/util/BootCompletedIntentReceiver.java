/*
 * Handles a broadcast by starting message polling on the shared chat controller and, when the
 * stored settings ask for start on boot, opening the main activity in a fresh task.
 */
package tv.ip.my.util;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.controller.ChatController;

public class BootCompletedIntentReceiver extends WakefulBroadcastReceiver
{
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Polling starts on every broadcast, whether or not the activity is then launched.
        ChatController.instance.startMessagePolling(true);
        if (ChatController.instance.appSettings.startOnBoot)
        {
            Intent i = new Intent(context, MyMainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(i);
        }
    }
}
