/*
 * On any broadcast it receives, without checking the intent's action, it schedules the analytics
 * job through AnalyticsJobService on API 23 and above, and does nothing on older devices.
 */
package tv.ip.my.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Objects;

import tv.ip.my.services.AnalyticsJobService;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context ctx, Intent intent) {
        Objects.toString(intent);

        // schedule the analytics job
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AnalyticsJobService.scheduleJob(ctx);
        }
    }
}
