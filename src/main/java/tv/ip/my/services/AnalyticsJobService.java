/*
 * Runs a JobScheduler job that asks the shared ChatController's analytics to flush. scheduleJob
 * queues a one-shot job under id 9991. On Android M and later, each run queues the next one, so
 * runs repeat about every 5 to 15 minutes. The flush gets a main-looper Handler backed by
 * JobCancelCallback, which cancels job 9991 when it receives a message with arg1 equal to 1.
 */
package tv.ip.my.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import okhttp3.internal.platform.PlatformCalls;

import tv.ip.my.controller.ChatController;

public class AnalyticsJobService extends JobService {
    public static final int NO_FLAGS = 0;
    public static void scheduleJob(final Context context) {
        ComponentName localComponentName = new ComponentName(context, AnalyticsJobService.class);
        // Scheduling again with id 9991 replaces any pending job with that id, so at most one
        // stays queued.
        JobInfo.Builder builder = new JobInfo.Builder(9991, localComponentName);
        // The job runs no sooner than 300,000 ms (5 minutes) after scheduling. The override
        // deadline forces it to run by 900,000 ms (15 minutes) even if the network condition is
        // unmet.
        builder.setMinimumLatency(5 * 60 * 1000);
        builder.setOverrideDeadline(15 * 60 * 1000);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        JobScheduler js = (JobScheduler) PlatformCalls.getJobScheduler(context);
        js.schedule(builder.build());
    }
    @Override
    public final boolean onStartJob(final JobParameters params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Schedule next run
            AnalyticsJobService.scheduleJob(getApplicationContext());
        }
        Handler handler = new Handler(Looper.getMainLooper(), new JobCancelCallback(this));
        ChatController singleton = ChatController.instance;
        singleton.analytics.forceFlush(handler);
        // Returning false tells JobScheduler the work is finished as soon as forceFlush returns.
        return false;
    }
    @Override
    public final boolean onStopJob(final JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it early.
        return true;
    }
}
