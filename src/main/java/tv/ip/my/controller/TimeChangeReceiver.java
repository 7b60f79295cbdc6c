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
        // On a clock change, presence is resent and, if a data store exists, its connection is
        // pinged. Ping failures are only logged.
        ChatController ctrl = ChatController.instance;
        long profileId = ctrl.settings.profileId;
        ctrl.sendPresence();
        BaseApiClient apiClient = ctrl.dataStore;
        if (apiClient != null) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                apiClient.client.connection.ping();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
