/*
 * Delivers one listener event, picked by mode, to the controller's listeners while holding the
 * list's monitor, so it can be posted as a Runnable to whichever thread should run it. Mode 1
 * passes the credentials message to each listener's onNotification. Mode 2 and every mode above 2
 * or below 0 pass it to each listener's onLogout and then show a long invalid-credentials toast.
 */
package tv.ip.my.controller;

import android.widget.Toast;

import tv.ip.my.util.ChatMessage;

public final class CallbackRunner implements Runnable
{
    public final ChatController controller;
    public final ChatMessage credentials;

    public final int mode;

    public CallbackRunner(final ChatController controller, final ChatMessage credentials, final int mode)
    {
        this.mode = mode;
        this.controller = controller;
        this.credentials = credentials;
    }

    private void notifyTokenUpdate()
    {
        // Locking the list itself matches the lock that ResponseHandler and StatusNotifier take,
        // so their walks of the same list do not overlap.
        synchronized (this.controller.listeners)
        {
            for (ClientListener listener : this.controller.listeners)
            {
                if (listener != null)
                {
                    final String userName = this.credentials.userName;
                    final String userToken = this.credentials.userToken;
                }
            }
        }
    }

    private void notifyListeners()
    {
        synchronized (this.controller.listeners)
        {
            for (ClientListener listener : this.controller.listeners)
            {
                // Null entries are skipped, so the list may hold nulls without breaking the loop.
                if (listener != null)
                {
                    listener.onNotification(this.credentials);
                }
            }
        }
    }

    private void notifyInvalidCredentials()
    {
        synchronized (this.controller.listeners)
        {
            if (this.controller.listeners != null && !this.controller.listeners.isEmpty())
            {
                for (ClientListener listener : this.controller.listeners)
                {
                    if (listener != null)
                    {
                        listener.onLogout(this.credentials);
                    }
                }
            }
        }

        // The toast shows once per run after the lock is released, even when no listener was
        // called; Toast needs a Looper thread such as the main thread.
        Toast.makeText(this.controller.application, "Credenciais inválidas", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                this.notifyTokenUpdate();
                break;

            case 1:
                this.notifyListeners();
                break;

            case 2:
                notifyInvalidCredentials();
                break;

            // Same steps as mode 2, e.g. mode 3 or -1 also logs the listeners out.
            default:
                synchronized (this.controller.listeners)
                {
                    if (this.controller.listeners != null && !this.controller.listeners.isEmpty())
                    {
                        for (ClientListener listener : this.controller.listeners)
                        {
                            if (listener != null)
                            {
                                listener.onLogout(this.credentials);
                            }
                        }
                    }
                }

                Toast.makeText(this.controller.application, "Credenciais inválidas", Toast.LENGTH_LONG).show();
        }

    }
}
