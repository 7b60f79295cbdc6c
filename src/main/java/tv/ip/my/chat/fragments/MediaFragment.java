/*
 * Base fragment whose media hooks all do nothing by default. isSharing returns false, so a plain
 * instance counts as not sharing in the grid layout check.
 */
package tv.ip.my.chat.fragments;

import tv.ip.my.myheart.VideoTextureView;
import tv.ip.myheart.MyHeartTransmissor;

public class MediaFragment extends androidx.fragment.app.Fragment {
    public Refreshable controller;

    public boolean isSharing() {
        return false;
    }

    public void refreshView() {
    }

    public void addParticipant(VideoTextureView view) {
    }

    public void showProfile(MyHeartTransmissor.Profile profile) {
    }

    public void updateControls() {
    }

    public void startCall() {
    }

    public void stopCall() {
    }
}
