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
    void showLoading();

    void hideProgress();

    void showError();

    void showEmpty();

    void setTabIndex(int index);

    void showUsers(List users);

    void showVideo(VideoBucket v);

    void setFavorite(Long id, boolean favorite);

    void refreshList();

    void updateUserInfo(Long id, String name, String url, boolean flag, boolean favored);

    void showProfile(MyHeartTransmissor.Profile profile);

    void showProfileFragment(FragmentMarker fragmentMarker, Long id);

    void updateCounts(int first, int second, boolean flag);

    void onRetry();

    void removeUser(Long id);

    void openChat(Long id);

    void followUser(Long id);

    void blockUser(Long id);

    void reportUser(Long id);

    void dismissDialog();

    void onVideoSizeChanged(Long id);

    void onActive();
}
