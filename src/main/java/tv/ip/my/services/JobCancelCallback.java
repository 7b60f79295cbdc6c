/*
 * Handler callback that cancels AnalyticsJobService's job 9991 when a message arrives with arg1
 * equal to 1. It holds the service only to reach its application context.
 */
package tv.ip.my.services;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import okhttp3.internal.platform.PlatformCalls;

public final class JobCancelCallback implements Handler.Callback {

    public final AnalyticsJobService service;

    public JobCancelCallback(final AnalyticsJobService service) {
        super();
        this.service = service;
    }

    @Override
    public final boolean handleMessage(final Message message) {
        final int NO_FLAGS = AnalyticsJobService.NO_FLAGS;
        AnalyticsJobService svc = service;
        if (message.arg1 == 1) { // Cancel the scheduled job
            // The cancel is limited to Android M and later, the same versions on which onStartJob
            // reschedules the job.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Context appContext = svc.getApplicationContext();
                JobScheduler js = (JobScheduler) PlatformCalls.getJobScheduler(appContext);
                js.cancel(9991);
            }
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }
}
