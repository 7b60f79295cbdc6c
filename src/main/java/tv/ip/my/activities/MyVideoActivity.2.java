package tv.ip.my.activities;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.j.a.s;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import platform.shared.client.activities.BaseActivity;
import platform.shared.client.activities.ChannelViewCallbacks;
import platform.shared.client.activities.MessageSendCallback;
import platform.shared.client.chat.ConnectionTask;
import platform.shared.client.chat.MessageFragment;
import platform.shared.client.chat.OverlayFragment;
import platform.shared.client.chat.StreamSession;
import platform.shared.client.cloud.ClsInfo;
import platform.shared.client.cloud.ClsStateHolder;
import platform.shared.client.control.AppConfig;
import platform.shared.client.control.AppController;
import platform.shared.client.control.ChannelHost;
import platform.shared.client.fragments.ChannelEventSetupFragment;
import platform.shared.client.fragments.ChannelInfoFragment;
import platform.shared.client.fragments.ChannelSettingsFragment;
import platform.shared.client.fragments.ChatFragment;
import platform.shared.client.fragments.ChatMutedListFragment;
import platform.shared.client.fragments.UserListAdapter;
import platform.shared.client.fragments.WelcomeMessageFragment;
import platform.shared.client.fragments.YoutubePlaylistSetupFragment;
import platform.shared.client.model.ChannelUser;
import platform.shared.client.util.DebugLog;
import platform.shared.listeners.PermissionCallback;
import tv.ip.my.util.ChannelViewPager;

/**
 * Channel screen for the user's own channel or a call. It hosts the chat fragments, the
 * transmission controls, the Cloud Stream toolbar and the ongoing notification.
 */
public class MyVideoActivity extends BaseActivity implements ChannelHost, ClsStateHolder.ClsStateListener,
        ChannelViewCallbacks, StreamSession.StreamListener, ConnectionTask.ConnectionListener,
        ChannelSettingsFragment.ChannelListener {
    public List<ChannelUser> allUsers;
    public ViewGroup bottomBar;
    public List<ChannelUser> activeUsers;
    public List<ChannelUser> favoriteChannels;
    public ImageButton clsMenuButton;
    public ImageButton recordButton;
    public ImageButton pauseRecordButton;
    public ImageButton stopRecordButton;
    public ImageButton playButton;
    public ImageButton pausePlayButton;
    public ImageButton stopPlayButton;
    public TextView recordingLabel;
    public ImageButton fullscreenButton;
    public TextView countdownText;
    public ImageButton bottomButton;
    public ImageButton optionsButton;
    public View pausedOverlay;
    public boolean bottomViewHidden;
    public ImageButton videoButton;
    public ImageButton extraButton;
    /**
     * Once true, setupMyChannel no longer repeats its owner and operator setup.
     */
    public boolean isLayoutChanging;
    public FloatingActionButton fab;
    public FloatingActionMenu fabMenu;
    public TextView nicknameView;
    public SimpleDraweeView avatarView;
    public ImageView backgroundImage;
    public ViewGroup leftPanel;
    public String lastChannelName;
    public ClsStateHolder botManager;
    public ViewGroup controlsContainer;
    public View headerView;
    public Runnable hideHeaderRunnable;
    public ImageButton headerButton;
    public BroadcastReceiver callReceiver;
    public ImageButton settingsButton;
    public ImageButton infoButton;
    public ChannelViewPager channelPager;
    public ChatFragment chatFragment;
    public SimpleDraweeView channelAvatarView;
    public b.g.e.h_2 notificationBuilder;
    public TextView channelTitleView;
    public ChannelsListener channelsListener;
    public UserListListener userListListener;
    public ImageButton audioButton;
    public ChannelInfoListener channelInfoListener;
    public ImageButton bluetoothButton;
    public boolean isRecording = false;
    public boolean isBackPressed = false;
    public boolean startTransmission = false;
    public int activeSlot = 0;
    public int retryCount = 0;
    public int currentMediaId = 0;
    public ChannelUser selectedUser = null;
    public Handler uiHandler = new Handler();
    public Handler delayHandler = new Handler();
    public Handler dialogHandler = new Handler();
    public int activeTab = 0;
    public String channelName = "";
    public String channelTopicBackup = null;
    public boolean autoConnect = false;
    public boolean txEnabled = false;
    public boolean channelMuted = false;
    public boolean privateModeRequested = false;
    public boolean colabActive = false;
    public Handler mainHandler = new Handler();
    public ClsInfo channelSession = null;
    public StreamSession chatRoom = null;
    public boolean fragmentShown = false;
    public ConnectionTask connectionTask = null;
    public boolean audioMuted = false;
    public NotificationManager notificationManager = null;
    public boolean notificationShown = false;
    public long lastBackPressTime = 0L;

    // Ends a time-limited transmission once its time is up
    public Runnable autoRecordRunnable = new Runnable() {
        @Override
        public void run() {
            MyVideoActivity activity = MyVideoActivity.this;
            // Does nothing if transmission was already switched off before the timer fired.
            if (activity.txEnabled) {
                // Altera o modo de transmissão LOCAL
                AppController controller = activity.appController;
                // Passing the current mode keeps the mode and only turns transmission off.
                controller.setTransmission(controller.getTransmissionMode(), false, false);
            }
        }
    };

    /**
     * Each callback starts its transmission only after runWithPermissions reports the permissions
     * granted. The boolean given to startScreenTx says whether the camera is included.
     */
    public PermissionCallback cameraAudioPermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.startCameraTx(MyVideoActivity.this);
        }
    };

    public PermissionCallback audioOnlyPermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.startAudioTx(MyVideoActivity.this);
        }
    };

    public PermissionCallback screenCameraPermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.startScreenTx(MyVideoActivity.this, true);
        }
    };

    public PermissionCallback screenPermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.startScreenTx(MyVideoActivity.this, false);
        }
    };

    public interface LayoutListener {}

    public interface MediaListener {}

    public interface UserListListener {}

    public interface ChannelInfoListener {}

    public class TabEntry {
        public int slot;
        public Section mode;

        public TabEntry(int slot, Section mode) {
            this.slot = slot;
            this.mode = mode;
        }
    }

    public enum TxMode { NONE, CAMERA, SCREEN, SCREEN_CAMERA }

    @Override
    public void showYoutubePlaylistSetup() {
        // Same sequence in every show method below: bail out if a fragment cannot be shown, clear
        // the current entry, add the new fragment under its tag, then hide the keyboard.
        if(cannotShowFragment())
            return;

        if(j0().b() > 0)
            j0().d();

        s transaction = j0().a();
        transaction.a(tv.ip.box.R.id.root, new YoutubePlaylistSetupFragment());
        transaction.a("setup_yt_playlist_fragment");
        transaction.b();

        // Hides the soft keyboard so it does not cover the newly added fragment.
        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public void showMutedListFragment() {
        if(cannotShowFragment())
            return;

        if(j0().b() > 0)
            j0().d();

        s transaction = j0().a();
        transaction.a(tv.ip.box.R.id.root, new ChatMutedListFragment());
        transaction.a("channel_chat_muted_list_fragment");
        transaction.b();

        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public void showWelcomeMessageSetup() {
        if(cannotShowFragment())
            return;

        if(j0().b() > 0)
            j0().d();

        s transaction = j0().a();
        transaction.a(tv.ip.box.R.id.root, new WelcomeMessageFragment());
        transaction.a("change_welcome_message_fragment");
        transaction.b();

        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    public final void initVideoTx() {
        if(AppController.DEBUG)
            Log.d("MyVideoActivity","initVideoTx()");
        if(AppController.DEBUG)
            Log.d("MyVideoActivity","initChannelTx()");

        List<Object> fragments = this.attachedFragments;
        if(fragments != null && !fragments.isEmpty()) {
            // Every non-null attached fragment is cast to ChatFragment, so any other fragment type
            // there throws ClassCastException.
            for (Object fragment : this.attachedFragments) {
                if (fragment != null)
                    ((ChatFragment) fragment).initTx();
            }
        }

        // The bottom button is shown before entering private mode.
        bottomButton.setVisibility(View.VISIBLE);

        enterPrivateMode();
    }

    @Override
    public void closeActivity(boolean isBackPressed) {
        appController.exitMode = AppController.ExitMode.EXIT_TRANSMISSION;
        if (AppController.DEBUG) Log.d("CHANNELBUGLOG","MyVideoActivity: closeActivity -> finish");
        finish();
    }

    public final void attachToService() {
        AppController.instance.setCurrentActivity(this);
    }

    public final void selectMediaId(int mediaId) {
        this.currentMediaId = mediaId;
        // A media id of -1 is the only value that turns the camera on.
        setCameraOn(mediaId == -1);

        UserListListener listener = this.userListListener;
        if(listener != null)
            ((UserListAdapter) listener).updateUsers(activeUsers, favoriteChannels, allUsers);

        ChannelUser u = null;
        for(ChannelUser user : activeUsers) {
            // Matching screenMediaId too means selecting a user's screen share selects that user.
            // The first match wins, and no match leaves selectedUser unchanged.
            if(user.mediaId == mediaId || user.screenMediaId == mediaId) {
                u = user;
                break;
            }
        }
        if(u != null) {
            if (AppController.DEBUG)
                Log.d("MyVideoActivity","onMessageMediaIdRx - u.getNickname: " + u.nickname);

            if (AppController.DEBUG)
                Log.d("MyVideoActivity","onMessageMediaIdRx - u.getMediaId: " + u.mediaId);

            selectedUser = u;
            if(appController.isConference()) {
                Uri.parse(AppController.instance.account.getAvatarUrl(u.nickname));
                onTransitionEnd();
            }
        }
    }

    /**
     * Normalizes the profile gender to "f", "m" or "o" for any other non-empty value. A null or
     * empty value returns "".
     */
    @Override
    public String getGender() {
        String sex = appController.account.profile.gender;
        if(sex != null && !sex.isEmpty()) {
            switch (sex) {
                case "f":
                case "F":
                    sex = "f";
                    break;
                case "m":
                case "M":
                    sex = "m";
                    break;
                default:
                    sex = "o";
                    break;
            }
            return sex;
        }
        return "";
    }

    public final void toggleTransmission() {
        DebugLog.log("CALLBUG","MyVideoActivity::requestMediaTx()");
        AppController controller = this.appController;
        // In a time-limited channel this always switches transmission on rather than toggling it.
        // Outside one, it flips local video and mirrors the new state into colabActive and the
        // button tint.
        if(controller.channelSettings.timeLimited) {
            colabActive = true;

            // Altera o modo de transmissão LOCAL
            controller.setTransmission(controller.getTransmissionMode(), true, false);

            // Drop any pending stop before scheduling a new one, so repeated calls leave at most
            // one timer and the latest limit wins.
            mainHandler.removeCallbacks(autoRecordRunnable);
            int timeLimit = this.appController.channelSettings.timeLimitSeconds;
            // A limit of an hour or more is not stopped automatically
            if(timeLimit < 3600){
                mainHandler.postDelayed(autoRecordRunnable, TimeUnit.SECONDS.toMillis(timeLimit));
            }

        } else {
            controller.localVideoEnabled = !controller.localVideoEnabled;
            controller.setLocalVideoEnabled(controller.localVideoEnabled);
            colabActive = this.appController.localVideoEnabled;
            tintButton(videoButton, colabActive);
        }
    }

    /**
     * A send failure is only logged. The pending connection task is finished and cleared whether
     * or not the send succeeded.
     */
    @Override
    public void sendMessage(String content) {
        try {
            appController.getChat().send(content, new MessageSendCallback(this, content, 0L));
        } catch (Exception e) {
            DebugLog.error(e);
        }

        ConnectionTask task = this.connectionTask;
        if (task == null) {
            return;
        }

        task.finish();
        this.connectionTask = null;
    }

    /**
     * Counts whole years and subtracts one while this year's birthday is still ahead. For example,
     * a year difference of 30 with the birth month later than the current month, or the same month
     * with a later day, gives 29. A stored birthDate of 0 returns 0 rather than an age.
     */
    @Override
    public int getAge() {
        long birthDate = appController.account.profile.birthDate;
        int ageInt;
        if (birthDate != 0L) {
            Calendar birth = Calendar.getInstance();
            birth.setTimeInMillis(birthDate);
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            ageInt = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if(birth.get(Calendar.MONTH) > now.get(Calendar.MONTH) ||
                    (birth.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                            birth.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
                ageInt--;
            }
        } else {
            ageInt = 0;
        }
        return ageInt;
    }

    /**
     * Any failure, such as an unknown tag or a null connectionTask, is swallowed and skips the
     * remaining steps, so fragmentShown is only reset when all of them succeed. Orientation is
     * restored either way.
     */
    @Override
    public void dismissFragment(String fragment) {
        try {
            Fragment f = j0().a(fragment);

            ((MessageFragment) f).close();

            s transaction = j0().a();
            transaction.a(tv.ip.box.R.anim.slide_top_in, tv.ip.box.R.anim.slide_bottom_out);
            transaction.d(f);
            transaction.b();
            fragmentShown = false;
            connectionTask.panelOpen = false;

        } catch (Exception e) {}

        if (!appController.account.fixedOrientation) {
            // 2 is ActivityInfo.SCREEN_ORIENTATION_USER, handing rotation back to the user's
            // setting unless the account fixes orientation.
            setRequestedOrientation(2);
        }
    }

    public final void requestTxPermissions() {
        if(AppController.DEBUG)
            Log.d("MyVideoActivity","requestTxPermissions - txMode: " + getTxMode().name());

        // NONE falls back to CAMERA, so the switch below never sees NONE.
        if(getTxMode() == TxMode.NONE) {
            setTxMode(TxMode.CAMERA);
        }

        switch(getTxMode()) {
            case SCREEN_CAMERA:
                runWithPermissions(screenCameraPermissionCallback, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"});
                break;
            case CAMERA:
                // Audio-only calls ask for the microphone alone. Camera permission is requested
                // only when video is captured.
                if (appController.audioOnly)
                    runWithPermissions(audioOnlyPermissionCallback, "android.permission.RECORD_AUDIO");
                else
                    runWithPermissions(cameraAudioPermissionCallback, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"});
                break;
            // Screen sharing without camera needs only the microphone permission here.
            case SCREEN:
                runWithPermissions(screenPermissionCallback, "android.permission.RECORD_AUDIO");
                break;
        }
    }

    /**
     * Same sequence as dismissFragment, but the overlay flag lives on chatRoom. A null chatRoom is
     * swallowed like any other failure.
     */
    @Override
    public void dismissOverlayFragment(String fragment) {
        try {
            Fragment f = j0().a(fragment);

            ((OverlayFragment) f).close();

            s transaction = j0().a();
            transaction.a(tv.ip.box.R.anim.slide_top_in, tv.ip.box.R.anim.slide_bottom_out);
            transaction.d(f);
            transaction.b();
            fragmentShown = false;
            chatRoom.overlayOpen = false;

        } catch (Exception e) {}

        if (!appController.account.fixedOrientation) {
            setRequestedOrientation(2);
        }
    }

    /**
     * Rebuilds the Cloud Stream toolbar from scratch: it hides every control, then shows only
     * those for the current bot state. The switch keys on the state's ordinal, so reordering that
     * enum changes which buttons appear. An ordinal outside 0 to 4 leaves only the menu button
     * visible.
     */
    public void updateClsControls() {
        if(AppController.DEBUG)
            Log.d("CLOUDSTREAMLOG", "setupClsControls: cls state: " + botManager.getState());

        // Esconde todos os botões da toolbar de opçoes do Cloud Stream
        playButton.setVisibility(View.GONE);
        pausePlayButton.setVisibility(View.GONE);
        stopPlayButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        pauseRecordButton.setVisibility(View.GONE);
        stopRecordButton.setVisibility(View.GONE);
        recordingLabel.setVisibility(View.GONE);

        // Exibe o menu
        clsMenuButton.setVisibility(View.VISIBLE);

        switch (botManager.getState().ordinal()) {
            case 0:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_STOPPED");
                playButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_PLAYING");
                pausePlayButton.setVisibility(View.VISIBLE);
                stopPlayButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_PLAYING_PAUSED");
                playButton.setVisibility(View.VISIBLE);
                stopPlayButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_RECORDING");
                pauseRecordButton.setVisibility(View.VISIBLE);
                stopRecordButton.setVisibility(View.VISIBLE);
                recordingLabel.setVisibility(View.VISIBLE);
                break;
            case 4:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_RECORDING_PAUSED");
                recordButton.setVisibility(View.VISIBLE);
                stopRecordButton.setVisibility(View.VISIBLE);
                recordingLabel.setVisibility(View.VISIBLE);
                break;
        }

        ClsInfo session = this.channelSession;
        // With no stored media there is nothing to play, so Play stays hidden whatever the state
        // allowed.
        if (session != null && session.mediaCount == 0) {
            playButton.setVisibility(View.GONE);
        }

        // Recording is offered only in a loaded channel that another user does not own. An
        // unloaded channel, or an owner reported as another user, hides Record.
        if(appController.isChannelLoaded()) {
            String ownerName = appController.getChannelInfo().owner;
            if(ownerName != null && appController.isOtherUser(ownerName)) {
                recordButton.setVisibility(View.GONE);
            }
        } else {
            recordButton.setVisibility(View.GONE);
        }

        if (isRecording) {
            lockClsControlsNow();
        } else {
            refreshCloudState();
        }

        showNotification();
    }

    public final void setupMyChannel() {
        DebugLog.log("MyVideoActivity", "setupMyChannel()");

        // Once isLayoutChanging is set, later calls skip the owner and operator setup and the
        // Bluetooth reset. They still refresh channel info, the notification and the header.
        if (!isLayoutChanging) {
            if (this.appController.isMyChannelOrCall()) {
                DebugLog.log("CALLBUG", "MyVideoActivity::setupMyChannel() - isMyChannelOrCall (1)");
                this.appController.setAutoConnect(autoConnect);

                // A null backup means there is no topic to restore, so the current topic is left
                // as is.
                String topic = channelTopicBackup;
                if (topic != null) {
                    this.appController.setTopic(topic);
                }

                this.appController.updateChannelState();
                if(this.appController.isOperator() && !this.appController.isSpying) {
                    updateChannelButtons();
                }

                updateClsControls();

                isLayoutChanging = true;
            }

            if (this.appController.isMyChannel() || this.appController.isOperator()) {
                DebugLog.log("CALLBUG", "MyVideoActivity::setupMyChannel() - isMyChannel || isIAmOperator (3)");

                bottomBar.setVisibility(View.VISIBLE);
                settingsButton.setVisibility(View.VISIBLE);

                if(this.appController.isMyChannel()) {
                    DebugLog.log("MyVideoActivity", "setupMyChannel() - mTxEnabled: " + txEnabled + " startTransmission: " + startTransmission);
                    // Transmission restarts for the owner only if it was already enabled or a
                    // start was requested.
                    if (txEnabled || startTransmission) {
                        AppController controller = this.appController;
                        controller.setTransmission(controller.getTransmissionMode(), true, true);
                    }
                }
            }

            // Bluetooth is stopped and its device forgotten on every full setup, and the button
            // returns to its disabled icon.
            this.appController.stopBluetooth();
            this.appController.bluetoothDevice = null;
            bluetoothButton.setVisibility(View.GONE);

            bluetoothButton.setImageDrawable(b.g.f.a_2.c(getAppContext(), tv.ip.box.R.drawable.ic_bluetooth_disabled_24dp));

        }

        ChannelInfoListener listener = this.channelInfoListener;
        if (listener != null)
            ((ChannelInfoFragment) listener).onChannelSetup();

        lastChannelName = this.appController.currentChannel;
        if (!notificationShown)
            showNotification();

        try {
            this.appController.account.refresh();

            // A channel name ending in "-p" shows the paused overlay.
            if(this.appController.currentChannel.endsWith("-p"))
                pausedOverlay.setVisibility(View.VISIBLE);

            String ownerName = this.appController.getChannelOwner();

            channelAvatarView.setImageURI(Uri.parse(this.appController.account.getAvatarUrl(ownerName)));
            nicknameView.setText(this.appController.getDisplayName(ownerName));
            channelTitleView.setText(this.appController.getDisplayName(ownerName));

            if (this.appController.isCallActive() && this.appController.audioOnly) {
                Uri callAvatarUri = d.c.i.p.c_2.a(tv.ip.box.R.drawable.ic_screen_avatar_call_big).a().b_4;
            } else {
                String url;
                if (this.appController.isConference()) {
                    String account = this.appController.getRemoteNickname();
                    // A conference without a remote nickname returns here, skipping
                    // onTransitionEnd.
                    if (account == null) {
                        return;
                    }
                    url = AppController.instance.account.getAvatarUrl(account);
                } else {
                    url = AppController.instance.account.getChannelImageUrl(this.appController.currentChannel);
                }
                Uri.parse(url);
            }
            onTransitionEnd();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showBottomView() {

        if (AppController.DEBUG)
            Log.d("RESIZELOG","showBottomView");

        // No-op when the bottom view is already showing. The flag is cleared before the layout
        // work, so a failure below does not cause a retry.
        if(!bottomViewHidden) {
            return;
        }
        bottomViewHidden = false;

        fullscreenButton.setImageResource(tv.ip.box.R.drawable.ic_fullscreen_white_18dp);

        setTimeout(3000L);

        try {
            // Portrait gives the left panel a height weight of 4. Landscape gives it a width
            // weight of 2.2.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                leftPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4.0F));
            } else {
                AppConfig.load();
                leftPanel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.2F));
            }

            hideOverlay();
        } catch(NullPointerException e){
            e.printStackTrace();
        }

        ChatFragment fragment = chatFragment;
        if (fragment != null) {
            Long selected;
            long mediaId;
            // Falls back to media id 0 when the chat has no selection. The long id is narrowed to
            // int for selectMediaId.
            if(fragment.hasSelectedMedia && (selected = fragment.selectedMediaId) != null) {
                mediaId = selected;
            } else {
                mediaId = 0L;
            }
            selectMediaId((int) mediaId);
        }

        updateLayout();
    }

    @Override
    public void showChannelEventSetup() {
        if(cannotShowFragment())
            return;

        if(j0().b() > 0)
            j0().d();

        s transaction = j0().a();
        transaction.a(tv.ip.box.R.id.root, new ChannelEventSetupFragment());
        transaction.a("channel_event_setup_fragment");
        transaction.b();

        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Exactly one of fab and fabMenu ends up visible: the menu for operators, the single button
     * for everyone else.
     */
    public final void updateChannelButtons() {
        appController.account.refresh();
        appController.account.sync();
        fabMenu.a(false);

        fab.setVisibility(View.GONE);
        fabMenu.setVisibility(View.GONE);

        if(appController.isOperator()) {
            fabMenu.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
    }

    public final void showNotification() {
        try {
            // Set before building, so a failure inside still counts as shown and setupMyChannel
            // will not retry.
            notificationShown = true;

            PendingIntent pi = PendingIntent.getActivity(this, 10,
                    new Intent(this, MyVideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            // Shares request code 10 with the open intent. The "close" action makes the two
            // PendingIntents distinct, so neither replaces the other.
            PendingIntent piClose = PendingIntent.getActivity(this, 10,
                    new Intent(this, MyVideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction("close"), 0);

            String title = channelName;
            // An empty or null channelName falls back to the current channel name.
            String contentTitle = String.format("%s", (title == null || title.isEmpty()) ? appController.currentChannel : title);

            notificationBuilder = new b.g.e.h_2(this, "inside_channel_notification_channel");
            b.g.e.h_2 builder = notificationBuilder;
            builder.O.icon = tv.ip.box.R.drawable.ic_logo_white_36dp;
            builder.C = AppController.resolveColor(this, tv.ip.box.R.color.mainColor);      // Notification Color.
            builder.A = "service";    // Notification Category.
            builder.D = 1;
            builder.l_2 = -1;
            long timeStamp = AppController.instance.getStartTime();
            builder.O.when = timeStamp;
            builder.f = pi;
            builder.c(contentTitle);
            builder.a(contentTitle);
            builder.a(2, true);
            notificationBuilder.a(android.R.drawable.ic_menu_close_clear_cancel, getString(tv.ip.box.R.string.menu_exit_live_stream), piClose);
            notificationBuilder.b(String.format("%s", getString(tv.ip.box.R.string.in_channel)));

            // The id is the TRANSMISSION ordinal, so each call replaces the same notification
            // instead of adding one. Nothing is posted while notificationManager is null.
            if(notificationManager != null)
                notificationManager.notify(AppController.NotificationType.TRANSMISSION.ordinal(), notificationBuilder.a());
        } catch(Exception e) {

        }
    }

}
