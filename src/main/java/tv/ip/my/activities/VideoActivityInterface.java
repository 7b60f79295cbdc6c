package tv.ip.my.activities;

import java.util.List;

import tv.ip.my.controller.ResponseListener;
import tv.ip.my.model.ChannelUser;
import tv.ip.myheart.MyHeartTransmissor;

/**
 * The channel screen (MyVideoActivity) as its channel fragments see it: they cast their host
 * activity to this interface.
 */
public interface VideoActivityInterface {
    void closeActivity(boolean leaveChannel);

    ResponseListener getResponseListener();

    void showUserListToResult();

    void toggleOverlay();

    boolean isOverlayActive();

    boolean isFullScreen();

    boolean compareMediaUsersListsAreEquals(List<ChannelUser> list1, List<ChannelUser> list2);

    void setMediaIdRx(int mediaId);

    int getCurrentMediaId();

    boolean isSelectedMyCamPreview();

    void showPrivateMessage(String nick, boolean isGroup);

    void showProfile(String nick);

    void requestKick(String nick, String reason);

    void lockTabPaging();

    void unlockTabPaging();

    boolean hasVideoTx();

    void pauseVideoTx();

    void resumeVideoTx();

    void changeCameraProfile(MyHeartTransmissor.Profile profile);

    void showMediaIdOnConfernceList(boolean show);

    void showSelectActivityPeriodFragment();

    void showAVSettings();

    void showBanListFragment();

    void showChannelEventSetupFragment();

    void showWelcomeMessageSetupFragment();

    void showBannerSetupFragment();

    void showDatePicker();

    void editTopic();

    void onChannelOptionsFragmentAttach(MyVideoActivity.ChannelOptionsInterface optionsInterface);

    void onChannelAConferenceFragmentAttach(MyVideoActivity.ChannelConferenceInterface conferenceInterface);

    void onChannelChatFragmentAttach(MyVideoActivity.ChannelChatInterface chatInterface);

    void onChannelBanUserListFragmentAttach(MyVideoActivity.ChannelAudienceInterface audienceInterface);

    void onChannelBanUserListFragmentDetach();
}
