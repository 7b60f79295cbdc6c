/*
 * Applies a transmission profile chosen in a spinner. Unless the position is the profile already
 * selected or lies past the end of the profile list, it saves the chosen index in the settings,
 * sets the profile on the controller and passes it to the hosting activity. Any exception along
 * the way is swallowed.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.myheart.MyHeartTransmissor;

public final class ProfileSelectionListener implements AdapterView.OnItemSelectedListener {
    
    public final ChannelOptionsFragment fragment;
    
    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            List<MyHeartTransmissor.Profile> profiles = ChatController.instance.myHeart.client.getTransmissor().getProfiles();
            // Example: with 3 profiles, position 3 is ignored, and so is choosing the profile
            // already in use.
            if (position == ChatController.instance.myHeart.client.getTransmissor().getSelectedProfile().getIndex() || position >= profiles.size()) {
                return;
            }
            MyHeartTransmissor.Profile profile = profiles.get(position);
            profile.description();
            // The index is saved before the controller and activity are updated.
            ChatDatabase.instance.setIntegerSetting("default_tx_profile_isx_key", profile.getIndex());
            ChatController.instance.setTransmissionProfile(profile);
            ((MyActivityController) this.fragment.getActivity()).updateProfile(profile, true);
        } catch (Exception e) {
        }
    }
    
    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
    
    public ProfileSelectionListener(ChannelOptionsFragment fragment) {
        this.fragment = fragment;
    }
    
}
