/*
 * Implements every MyMainView method with an empty body, so callers get a view that neither
 * returns data nor changes any state.
 */
package tv.ip.my.chat.fragments;

import java.util.List;

import tv.ip.my.activities.MyMainView;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

/**
 * Hands a MyMainView to code that needs one and ignores every call. Camera, picture-in-picture,
 * stream and speaking calls are all dropped silently.
 */
public final class NoOpMainListener implements MyMainView {
    @Override
    public final void updateSpeakerIcons() {
    }

    @Override
    public final void startCameraCall() {
    }

    @Override
    public final void removeCameraFragment() {
    }

    @Override
    public final void animatePipToCorner() {
    }

    /**
     * durationMs is not read, so no animation runs whatever its value.
     */
    @Override
    public final void animatePipShift(int durationMs) {
    }

    /**
     * The list is not read, so a null or empty list has no effect.
     */
    @Override
    public final void showUsers(List users) {
    }

    @Override
    public final void showVideo(VideoBucket v) {
    }

    @Override
    public final void setSpeaking(Long mediaId, boolean speaking) {
    }

    @Override
    public final void switchCamera() {
    }

    /**
     * None of the stream parameters are checked or stored.
     */
    @Override
    public final void rebuildStream(Long mediaId, String nick, String label, boolean muted, boolean lowLatency) {
    }

    @Override
    public final void setCameraProfile(MyHeartTransmissor.Profile profile) {
    }

    /**
     * Neither the stream nor its mediaId is kept.
     */
    @Override
    public final void registerStream(FragmentMarker stream, Long mediaId) {
    }

    @Override
    public final void movePip(int left, int top, boolean dragging) {
    }

    @Override
    public final void addCameraFragment() {
    }

    @Override
    public final void toggleHideOthers(Long mediaId) {
    }

    @Override
    public final void hideSpeakingIndicator(Long mediaId) {
    }

    @Override
    public final void relayoutIfFocused(Long mediaId) {
    }

    @Override
    public final void showSpeakingIndicator(Long mediaId) {
    }

    @Override
    public final void onStreamTap(Long mediaId) {
    }

    @Override
    public final void stopCameraCall() {
    }

    @Override
    public final void onVideoSizeChanged(Long id) {
    }

    @Override
    public final void onActive() {
    }
}
