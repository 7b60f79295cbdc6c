/*
 * Started service that sends one presence update through the shared ChatController each time it is
 * started, then stops itself.
 */
package tv.ip.my.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.TimeUnit;

import tv.ip.my.controller.ChatController;

public class CredentialsUpdateService extends Service {
	
	public static final int NO_FLAGS = 0;
    /**
     * Eight hours, which is 28,800,000 ms.
     */
    public static final long REFRESH_INTERVAL_MS = TimeUnit.HOURS.toMillis(8);

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		int mode = super.onStartCommand(intent, flags, startId);
		ChatController singleton = ChatController.instance;
        singleton.sendPresence();
		// The service stops right after the presence call, so each further update needs a new
		// start.
		stopSelf();
		return mode;
	}

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only in started mode.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
