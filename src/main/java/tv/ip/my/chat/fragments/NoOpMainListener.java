package tv.ip.my.chat.fragments;

import java.util.List;

import tv.ip.my.activities.MyMainView;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

/**
 * Hands a MyMainView to code that needs one and ignores every call. Loading, errors, lists,
 * profiles and user actions are all dropped silently.
 */
public final class NoOpMainListener implements MyMainView {
    @Override
    public final void showLoading() {
    }

    @Override
    public final void hideProgress() {
    }

    @Override
    public final void showError() {
    }

    @Override
    public final void showEmpty() {
    }

    @Override
    public final void setTabIndex(int index) {
    }

    @Override
    public final void showUsers(List users) {
    }

    @Override
    public final void showVideo(VideoBucket v) {
    }

    /**
     * No method reads its arguments, so null ids and values are accepted everywhere.
     */
    @Override
    public final void setFavorite(Long id, boolean favorite) {
    }

    @Override
    public final void refreshList() {
    }

    @Override
    public final void updateUserInfo(Long id, String name, String url, boolean flag, boolean favored) {
    }

    @Override
    public final void showProfile(MyHeartTransmissor.Profile profile) {
    }

    @Override
    public final void showProfileFragment(FragmentMarker fragmentMarker, Long id) {
    }

    @Override
    public final void updateCounts(int first, int second, boolean flag) {
    }

    @Override
    public final void onRetry() {
    }

    @Override
    public final void removeUser(Long id) {
    }

    @Override
    public final void openChat(Long id) {
    }

    @Override
    public final void followUser(Long id) {
    }

    @Override
    public final void blockUser(Long id) {
    }

    @Override
    public final void reportUser(Long id) {
    }

    @Override
    public final void dismissDialog() {
    }

    @Override
    public final void onVideoSizeChanged(Long id) {
    }

    @Override
    public final void onActive() {
    }
}
