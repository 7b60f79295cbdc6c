package tv.ip.my.controller;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import java.io.IOException;

/**
 * Reage a alterações de data/hora do sistema.
 */
public class TimeChangeReceiver extends WakefulBroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // On a clock change, presence is resent and, if a data store exists, its open connections are
        // dropped. Failures are only logged.
        ChatController ctrl = ChatController.instance;
        ctrl.sendPresence();
        BaseApiClient apiClient = ctrl.dataStore;
        if (apiClient != null) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                apiClient.httpClient.connectionPool().evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
