/*
 * Runs as a bound service that can be promoted to the foreground. onBind returns a LocalBinder
 * over this service, and onStartCommand puts it in the foreground under notification id 3 with
 * ChatController's main notification. When the app's task is removed, ChatController is shut down.
 */
package tv.ip.my.controller;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.util.Objects;

import tv.ip.permission.Permission;

public class MyMainService extends Service {

    public final LocalBinder binder = new LocalBinder(this);

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Objects.toString(rootIntent);
        // Shuts the controller down with true after the superclass call, once the user removes the
        // task.
        ChatController.instance.shutdown(true);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        // Then cancels any notification still posted under id 3, the id onStartCommand later uses
        // for the foreground notification.
        super.onCreate();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(3);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Objects.toString(intent);
        super.onStartCommand(intent, flags, startId);
        // Below API 26 the service runs without entering the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // From API 34 a foreground service type must be given; the microphone type is
                // added only when RECORD_AUDIO is granted, because the system refuses that type
                // without the permission.
                int type = Permission.hasPermission(this, "android.permission.RECORD_AUDIO")
                        ? ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE :
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK;
                androidx.core.app.ServiceCompat.startForeground(this, 3, ChatController.buildMainNotification(this), type);
            } else {
                startForeground(3, ChatController.buildMainNotification(this));
            }
        }
        // START_NOT_STICKY: the system does not recreate the service after killing it unless new
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
