/*
 * Tracks one PackageInstaller session by its id: it shows the controller's install dialog when
 * that session is created, cancels the dialog when it finishes, and then unregisters itself from
 * the installer. Active, badging and progress changes are ignored, and exceptions in every handler
 * are swallowed.
 */
package tv.ip.my.controller;

import android.content.pm.PackageInstaller;

public final class InstallSessionCallback extends PackageInstaller.SessionCallback
{
    public final ChatController controller;
    public final int sessionId;
    public final PackageInstaller installer;

    public InstallSessionCallback(ChatController controller, int sessionId, PackageInstaller installer)
    {
        this.controller = controller;
        this.sessionId = sessionId;
        this.installer = installer;
    }

    @Override
    public final void onActiveChanged(int id, boolean active)
    {
    }

    @Override
    public final void onBadgingChanged(int id)
    {
    }

    @Override
    public final void onCreated(int id)
    {
        try
        {
            // Callbacks arrive for every session the installer reports, so only sessionId is acted
            // on.
            if (id == this.sessionId)
            {
                this.controller.installDialog.show();
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onFinished(int id, boolean success)
    {
        try
        {
            if (id == this.sessionId)
            {
                this.controller.installDialog.cancel();
            }
        }
        catch (Exception e)
        {
        }

        // Unregisters after the finished event of session sessionId only.
        try
        {
            // This is kept apart from the cancel, so a failing dialog still lets the callback
            // unregister.
            if (id == this.sessionId)
            {
                this.installer.unregisterSessionCallback(this);
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public final void onProgressChanged(int id, float progress)
    {
    }
}
