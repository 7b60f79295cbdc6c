package tv.ip.my.controller;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * serviceBound is true while the service is bound and false after a disconnect.
 */
public final class MainServiceConnection implements ServiceConnection
{
    public final ChatController controller;

    public MainServiceConnection(MainController controller)
    {
        this.controller = controller;
    }

    /**
     * A dead binding leaves serviceBound unchanged.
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
            // If the binder is not a LocalBinder, the cast throws and serviceBound keeps its previous
            // value.
            final MyMainService mainService = ((LocalBinder) service).service;
            this.controller.serviceBound = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        this.controller.serviceBound = false;
    }
}
