/*
 * Reads the current profile from the heart service transmissor, applies it to the target
 * BaseVideoActivity without the second flag set, asks the channel options fragment to refresh if
 * one is attached, and shows a long toast with the profile name. The dispatcher's target must be a
 * BaseVideoActivity.
 */
package tv.ip.my.activities;

import android.widget.Toast;

import java.util.Locale;

import tv.ip.my.chat.fragments.ChannelOptionsFragment;
import tv.ip.myheart.MyHeartTransmissor;

public final class ProfileChangeTask implements Runnable {

    public final CallbackDispatcher owner;

    public ProfileChangeTask(CallbackDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        MyHeartTransmissor trans = ((BaseVideoActivity) owner.target).controller.session.heartService.getTransmissor();
        MyHeartTransmissor.Profile profile = trans.getCurrentProfile();
        ((BaseVideoActivity) owner.target).updateProfile(profile, false);
        // infoListener is cast to ChannelOptionsFragment, so any other listener type would throw
        // here.
        if (((BaseVideoActivity) owner.target).infoListener != null) {
            ((ChannelOptionsFragment) ((BaseVideoActivity) owner.target).infoListener).scheduleUpdate();
        }
        // Locale.ENGLISH makes formatting independent of the device locale.
        String message = String.format(Locale.ENGLISH, "Perfil alterado: %s", profile.getName());
        Toast.makeText((BaseVideoActivity) owner.target, message, Toast.LENGTH_LONG).show();
    }
}
