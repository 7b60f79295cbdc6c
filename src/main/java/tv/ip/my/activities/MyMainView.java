package tv.ip.my.activities;

import java.util.List;

import tv.ip.my.chat.fragments.FragmentMarker;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

/**
 * The video view of a call or channel (VideoChannelFragment; NoOpMainListener ignores every
 * call). The host activity keeps them in actionList and drives them through these methods; a
 * VideoTextureView reports taps and size changes of one stream through it.
 */
public interface MyMainView {
    void updateSpeakerIcons();

    void startCameraCall();

    void removeCameraFragment();

    void animatePipToCorner();

    void animatePipShift(int durationMs);

    void showUsers(List users);

    void showVideo(VideoBucket bucket);

    void setSpeaking(Long mediaId, boolean speaking);

    void switchCamera();

    void rebuildStream(Long mediaId, String nick, String label, boolean muted, boolean lowLatency);

    void setCameraProfile(MyHeartTransmissor.Profile profile);

    void registerStream(FragmentMarker stream, Long mediaId);

    void movePip(int left, int top, boolean dragging);

    void addCameraFragment();

    void toggleHideOthers(Long mediaId);

    void hideSpeakingIndicator(Long mediaId);

    void relayoutIfFocused(Long mediaId);

    void showSpeakingIndicator(Long mediaId);

    void onStreamTap(Long mediaId);

    void stopCameraCall();

    void onVideoSizeChanged(Long mediaId);

    void onActive();
}
