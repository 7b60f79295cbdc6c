/*
 * Thin static wrappers over Android framework calls: each method takes the framework object it
 * acts on, makes one call on it, and either returns the result or drops it. The methods hold no
 * state and can be called in any order.
 */
package okhttp3.internal.platform;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.provider.CallLog;
import android.provider.Settings;
import android.util.ArraySet;
import android.webkit.WebResourceError;

public abstract class PlatformCalls {
  public static Object getJobScheduler(Context context) {
    // The service is looked up by class, and the result is returned typed only as Object.
    return context.getSystemService(JobScheduler.class);
  }

  public static void setExactAndAllowWhileIdle(AlarmManager alarmManager, long triggerAtMillis, PendingIntent operation) {
    // RTC_WAKEUP makes triggerAtMillis a wall-clock time in milliseconds since the epoch, and the
    // alarm wakes the device when it fires.
    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
  }

  public static void canDrawOverlays(Context context) {
    Settings.canDrawOverlays(context);
  }

  public static void getMaxSupportedInstances(MediaCodecInfo.CodecCapabilities codecCapabilities) {
    codecCapabilities.getMaxSupportedInstances();
  }

  public static void addCount(ArraySet arraySet) {
    // ArraySet ignores duplicates, so repeated calls still leave a single "count" entry.
    arraySet.add("count");
  }

  public static void getErrorCode(WebResourceError webResourceError) {
    webResourceError.getErrorCode();
  }

  public static AudioDeviceInfo[] getOutputDevices(AudioManager audioManager) {
    return audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
  }

  public static boolean containsBucketTime(ArraySet arraySet) {
    return arraySet.contains("bucket_time");
  }

  public static boolean containsDuration(ArraySet arraySet) {
    // Tests against the platform's call-log duration column constant rather than a string literal
    // as the neighbouring checks do.
    return arraySet.contains(CallLog.Calls.DURATION);

  }

  public static boolean containsTime(ArraySet arraySet) {
    return arraySet.contains("time");
  }
}
