/*
 * Declares operations that callers can invoke on a hosting screen without knowing its class:
 * listener and callback registration, session and cache clearing, dialogs, keyboard and progress
 * control, paging, playback, timers, recording and profile updates. Only the signatures are fixed
 * here, so behavior and threading are up to each implementation.
 */
package tv.ip.my.activities;

import tv.ip.my.model.ChatItem;
import tv.ip.my.model.ChatListener;
import tv.ip.myheart.MyHeartTransmissor;

public interface MyActivityController {
    /**
     * addListener and removeListener take the same MatchListCallback type, so one instance can be
     * registered and later dropped.
     */
    void addListener(MatchListCallback resultListener);

    void clearCache();

    void clearList();

    void clearSession();

    void closeActivity();

    void dismissDialogs();

    void finishScreen();

    long getElapsedTime();

    androidx.core.content.res.ApiCallback getTypefaceCallback();

    int getCount();

    String getLanguage();

    String getNickname();

    String getSessionId();

    int getSelectedIndex();

    void hideKeyboard();

    void hideProgress();

    boolean isConnected();

    boolean isEnabled();

    boolean isMuted();

    boolean isPlaying();

    boolean isReady();

    boolean isVisible();

    void loadNextPage();

    void notifyUpdate();

    void openSettings();

    void openUrl(String url);

    void animateIn();

    boolean hasPendingRequest();

    void pause();

    void refreshView();

    void reloadContent();

    /**
     * Registers the ban list's listener (BanListFragment calls it on attach, toggleMute on detach).
     */
    void removeListener(MatchListCallback resultListener);

    void requestPermissions();

    void resetState();

    void restartTimer();

    void resumePlayback();

    void scrollToTop();

    void seekTo(long position);

    void setAnimated(boolean animated);

    void setCallback(UserListListener emptyMarker);

    void setKeepScreenOn(boolean on);

    void setLoading(boolean loading);

    void setOnResultListener(ListenerMarker listenerMarker);

    /**
     * Takes a mode code together with an on/off flag, so one method serves several status
     * switches.
     */
    void setStatus(int mode, boolean on);

    void showDetails(ChatItem chatItem);

    void showError();

    void showItem(ChatListener chatListener);

    void showLoadingIndicator();

    void showMessage(String user, boolean isGroup);

    void showProfile(String nick);

    void showToast(String message);

    void start();

    void startPolling();

    void stop();

    void stopTimer();

    void toggleMute();

    void updateHeader();

    /**
     * The restart flag is passed along with the new profile, so the implementation decides whether
     * to restart after the update.
     */
    void updateProfile(MyHeartTransmissor.Profile profile, boolean restart);

    String getChannelName();

    void refresh();

    boolean isLocked();

    androidx.fragment.app.FragmentManager getSupportFragmentManager();

    void onFragmentAdded(MyActivityController activity);

    void syncVideoMode();

    void startRecording();

    void stopRecording();

    void playSound();
}
