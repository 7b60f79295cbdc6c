package tv.ip.my.controller;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * isSyncing is true while the service is bound and false after a disconnect.
 */
public final class MainServiceConnection implements ServiceConnection
{
    public final ChatController controller;

    public MainServiceConnection(MainController controller)
    {
        this.controller = controller;
    }

    /**
     * A dead binding leaves isSyncing unchanged.
     */
    @Override
    public final void onBindingDied(ComponentName name)
    {
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        try
        {
            // If the binder is not a LocalBinder, the cast throws and isSyncing keeps its previous
            // value.
            final MyMainService mainService = ((LocalBinder) service).service;
            this.controller.isSyncing = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        this.controller.isSyncing = false;
    }
}
