package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import b.j.a.s;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import java.util.List;
import lib.ip.box.activities.BaseActivity;
import lib.ip.box.activities.VideoActivityHost;
import lib.ip.box.chat.ChatManager;
import lib.ip.box.cloud.CloudCallback;
import lib.ip.box.cloud.CloudError;
import lib.ip.box.cloud.CloudStream;
import lib.ip.box.core.AppController;
import lib.ip.box.core.ChannelActivityListener;
import lib.ip.box.core.FileTransfer;
import lib.ip.box.core.RoomState;
import lib.ip.box.fragments.BannerFragment;
import lib.ip.box.fragments.BaseFragment;
import lib.ip.box.fragments.ChannelFragment;
import lib.ip.box.fragments.ChannelMenuFragment;
import lib.ip.box.fragments.CloudOverlayFragment;
import lib.ip.box.fragments.PrivateChatFragment;
import lib.ip.box.fragments.ProfileFragment;
import lib.ip.box.fragments.UsersFragment;
import lib.ip.box.models.ChannelUser;
import lib.ip.box.models.ConferencePanel;
import lib.ip.box.session.PlayerController;
import lib.ip.box.session.StreamSession;
import tv.ip.box.R;
import tv.ip.my.util.ChannelViewPager;

public class MyVideoActivity extends BaseActivity implements ChannelActivityListener, CloudStream.Listener,
        VideoActivityHost, StreamSession.Listener, PlayerController.Listener, ChannelMenuFragment.Callback {
    public List<ChannelUser> allUsers;
    public ViewGroup bottomBar;
    public List<ChannelUser> activeUsers;
    public List<ChannelUser> favoriteUsers;
    public ImageButton extraButton;
    public RoomState roomState;
    public String currentProfileName;
    public TextView statusText;
    public ImageButton menuButton;
    public TextView subtitleText;
    public ImageButton optionsButton;
    public ImageButton closeButton;
    public LinearLayout controlsLayout;
    public ImageButton shareButton;
    public boolean autoOpenConference;
    public ImageButton btnSwitch;
    public boolean channelDisabled;
    public ImageButton btnRecord;
    public boolean toggleUiState;
    public FloatingActionButton fab;
    public String chatTargetUser;
    public FloatingActionMenu fabMenu;
    public boolean audioOnly;
    public TextView nameText;
    public SimpleDraweeView avatarView;
    public int waitTimeMs;
    public ImageView logoView;
    public ViewGroup leftPanel;
    public ViewGroup chatPanel;
    public CloudStream cloudStream;
    public ViewGroup privateChatContainer;
    public ImageButton btnListViewer;
    public Runnable hideRunnable;
    public ImageButton btnChat;
    public TextView countText;
    public ImageButton settingsButton;
    public ImageButton btnBack;
    public ChannelViewPager viewPager;
    public ConferencePanel activeCall;
    public ModeListener defaultModeListener;
    public ModeListener disabledChatCallback;
    public ImageButton btnTop;
    public UserListListener chatListener2;
    public OverlayHolder bannerHolder;
    public PrivateChatFragment privateChatFragment;
    public int activeSlot = 0;
    public boolean controlsVisible = false;
    public boolean hostInConference = false;
    public boolean isRecording = false;
    public boolean ignoreNetworkChanges = false;
    public boolean modeSwitchedWhiteboard = false;
    public int retryCount = 0;
    public int retryCount2 = 0;
    public int countdownSeconds = 0;
    public ChannelUser selectedUser = null;
    public Handler delayHandler = new Handler();
    public Handler retryHandler = new Handler();
    public String channelName = "";
    public boolean channelMuted = false;
    public boolean colabActive = false;
    public FileTransfer fileTransfer = null;
    public StreamSession chatRoom = null;
    // True while an overlay fragment or dialog holds the screen orientation
    public boolean overlayShown = false;
    public boolean closeRequested = false;
    public boolean audioMuted = false;
    public TxMode txMode = TxMode.NONE;
    public long clsElapsed = 0L;
    public Handler clsHandler = new Handler();

    public interface ChannelEventListener {}

    public interface PageControls {}

    public interface UserListListener {}

    public interface BackHandler {
        void close();

        boolean isOpen();
    }

    public interface OverlayHolder {}

    public enum Tab {
        UNKNOWN,
        CHAT,
        CONFERENCE,
        SETTINGS,
        EXTRA,
        ROOM;

        /**
         * A null value maps to UNKNOWN. Any non-null value that is not a Tab throws
         * ClassCastException.
         */
        public static Tab fromObject(Object value) {
            return value == null ? UNKNOWN : (Tab) value;
        }
    }

    public enum TxMode {
        NONE, CAMERA, SCREEN, SCREEN_CAMERA
    }

    @Override
    public void openPrivateChat(final String name, final boolean isGroup) {
        // Opening a chat with yourself does nothing. The nick check ignores case.
        if (appController.getUserNick().equalsIgnoreCase(name)) return;

        // A user found in allUsers gets an inline private chat here. Any other name means leaving
        // the channel after a confirmation, or opening MyPrivateMessageActivity directly when not
        // in a channel.
        final ChannelUser user = findUser(name, allUsers);
        appController.channelRequests.clearAll();
        if (user != null) {
            // The fragment argument uses the lowercased name, while the header shows the alias and
            // falls back to the nick when the alias is null or empty.
            final String trackerNick = name.toLowerCase();

            PrivateChatFragment chatFragment = new PrivateChatFragment();
            Bundle args = new Bundle();
            args.putString("nick", trackerNick);
            chatFragment.setArguments(args);
            this.privateChatFragment = chatFragment;

            String displayName = user.alias;
            if (displayName == null || displayName.isEmpty()) displayName = user.nick;
            this.privateChatFragment.setNick(displayName);
            this.privateChatFragment.privateMode = true;

            s ft = j0().a();
            ft.a(R.id.private_message_fragment, this.privateChatFragment);
            ft.a();

            privateChatContainer.setVisibility(View.VISIBLE);
            // The unread count is zeroed before sortUsers and updateUsers, so the refreshed list
            // already shows it as read.
            user.unreadCount = 0;
            sortUsers();
            if (chatListener2 != null) {
                ((UsersFragment) chatListener2).updateUsers(activeUsers, favoriteUsers, allUsers);
            }

            final String fd = displayName;
            nameText.setText(fd);
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the name or avatar opens that user's channel, using the name exactly
                    // as passed in.
                    openChannel(name, true);
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChannel(name, true);
                }
            });
            String url = AppController.appInstance.channelRequests.getAvatarUrl(user.nick.toLowerCase());
            avatarView.setImageURI(Uri.parse(url));

            // The chat target also becomes the app's current channel.
            chatTargetUser = name;
            appController.currentChannel = chatTargetUser;

            showChatPanel();
        } else {
            appController.channelRequests.resetRequests();
            if (appController.isInChannel()) {
                hideFabMenu();
                // In a channel, a private chat with someone outside allUsers needs this activity
                // closed first, so the user must confirm.
                confirmDialog = new android.app.AlertDialog.Builder(MyVideoActivity.this)
                        .setTitle("Sair do canal")
                        .setMessage("Para iniciar uma conversa com " + name + " será necessário sair deste canal. Deseja continuar?")
                        .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                closeActivity(false);

                                Intent it = new Intent(getCurrentContext(), MyPrivateMessageActivity.class);
                                it.putExtra("EXTRA_TARGET_USER", name);
                                it.putExtra("EXTRA_IS_GROUP", isGroup);
                                startActivity(it);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                // The dialog is not shown while the activity is finishing. Showing a dialog on a
                // finishing activity can fail because its window is going away.
                if (!isFinishing()) {
                    confirmDialog.show();
                }
            } else {
                // With no channel to leave, the chat opens at once and no prompt is shown.
                ChatManager.instance.openChat(name, false);
                Intent it = new Intent(this, MyPrivateMessageActivity.class);
                it.putExtra("EXTRA_TARGET_USER", name);
                it.putExtra("EXTRA_IS_GROUP", isGroup);
                startActivity(it);
            }
        }
    }

    public void showProfile(String nick, boolean isGroup, boolean fromList) {
        // Nothing happens while the UI is locked, so pending requests are left untouched.
        if (isUiLocked()) {
            return;
        }
        appController.channelRequests.cancelPending();
        appController.channelRequests.clearAll();
        currentProfileName = nick;
        appController.channelState.update();
        s ft = j0().a();
        ft.a(R.id.root, ProfileFragment.newInstance(nick.toLowerCase(), isGroup));
        ft.a("profile_fragment");
        ft.b();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public void showFragment(Fragment fragment, String tag, boolean animate) {
        dismissOverlayFragment(tag);

        try {
            s ft = j0().a();
            if (animate) {
                ft.a(R.anim.slide_top_in, R.anim.slide_bottom_out,
                        R.anim.slide_top_in, R.anim.slide_bottom_out);
            }
            ft.a(R.id.root, fragment, tag, 1);
            ft.b();

            // The overlay flags are set only after the commit call returns. If anything above
            // throws, they keep their old values.
            overlayShown = true;
            chatRoom.hasOverlay = true;

            // Portrait is forced only when autoRotate is off. The slow-connection dialog's close
            // button restores SCREEN_ORIENTATION_USER under the same condition.
            if (!appController.channelRequests.autoRotate) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (activeCall != null) ((BaseFragment) activeCall).refresh();
            if (privateChatFragment != null) privateChatFragment.refresh();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates controls after a channel mode change. Mode letters compare without case: "o", "w"
     * and "g" re-sort users and may refresh the header, "U" or null reloads or clears the user
     * list, and "H" stops media. A null mode still runs every unconditional step.
     */
    public final void refreshModeUi(boolean changed, String mode, String nick) {
        // This block only ever shows these buttons. The chatClosed check at the end of the method
        // can hide them again, and it wins because it runs last.
        if (appController.isAudioActive() || this.appController.isConferenceActive()) {
            btnRecord.setVisibility(View.VISIBLE);
            btnTop.setVisibility(View.VISIBLE);
        }

        if (appController.channelState.audioMode) {
            if (AppController.debugEnabled) {
                Log.d("MyVideoActivity", "onChannelMode: audio conference ");
            }

            appController.audioConference = true;
            appController.streamingPaused = false;
        }

        // The switch button shows when conference is allowed, already active, or the user owns the
        // channel.
        if (appController.channelState.conferenceAllowed || appController.isConferenceActive() || appController.isChannelOwner()) {
            this.btnSwitch.setVisibility(View.VISIBLE);
        } else {
            this.btnSwitch.setVisibility(View.GONE);
        }

        if (activeCall != null) {
            ((ChannelFragment) this.activeCall).setActive(true);
        }

        // In a moderated channel only moderators and the owner see the active call. An unmoderated
        // channel always shows it after updating the channel state.
        if (this.appController.channelState.moderated) {
            if (appController.isModerator() || appController.isChannelOwner()) {
                if (this.activeCall != null) {
                    this.activeCall.setVisibleState(true);
                }
            } else if (this.activeCall != null) {
                this.activeCall.setVisibleState(false);
            }
        } else {
            this.appController.channelState.update();
            if (this.activeCall != null) {
                this.activeCall.setVisibleState(true);
            }
        }

        if (changed && mode != null && nick != null && mode.equalsIgnoreCase("v")) {
            nick.equalsIgnoreCase(this.appController.getUserNick());
        }

        if (mode != null && (mode.equalsIgnoreCase("o") || mode.equalsIgnoreCase("w") || mode.equalsIgnoreCase("g"))) {
            sortUsers();
            if (this.chatListener2 != null) {
                ((UsersFragment) this.chatListener2).updateUsers(this.activeUsers, this.favoriteUsers, this.allUsers);
            }

            if (changed) {
                this.updateChannelHeader();
            }

            // With a conference running, buttons refresh only while the conference tab is selected
            // and chat is open. Otherwise the chat panel is shown unless audio is active.
            if (this.appController.isConferenceActive()) {
                if (this.isTabSelected(Tab.CONFERENCE) && !this.appController.chatClosed) {
                    this.updateChannelButtons();
                }
            } else if (!this.appController.isAudioActive()) {
                this.showChatPanel();
            }

            if (!this.appController.channelState.isPublic()) {
                this.refreshOperatorUsers();
            }
        }

        // The bottom bar and settings button are visible only during a conference or a cloud
        // session.
        if (this.appController.isConferenceActive() || this.appController.isCloudActive()) {
            this.bottomBar.setVisibility(View.VISIBLE);
            this.settingsButton.setVisibility(View.VISIBLE);
        } else {
            this.bottomBar.setVisibility(View.GONE);
            this.settingsButton.setVisibility(View.GONE);
        }

        // A restricted channel blocks the call for users who are neither moderators nor in audio.
        if (this.appController.channelState.restricted && !this.appController.isModerator() && !this.appController.isAudioActive()) {
            if (this.activeCall != null) {
                this.activeCall.setAllowedState(false);
            }
        } else if (this.activeCall != null) {
            this.activeCall.setAllowedState(true);
        }

        // Public channels reload the session. Private ones empty allUsers, push the empty list to
        // the users fragment, then reload operators.
        if (mode == null || mode.equalsIgnoreCase("U")) {
            if (this.appController.channelState.isPublic()) {
                this.appController.refreshChannelSession();
            } else {
                this.allUsers.clear();
                if (this.chatListener2 != null) {
                    ((UsersFragment) this.chatListener2).updateUsers(this.activeUsers, this.favoriteUsers, this.allUsers);
                }

                this.refreshOperatorUsers();
            }
        }

        // Media id 0 is reported before the stop request is sent.
        if (mode != null && mode.equalsIgnoreCase("H")) {
            this.onMediaIdReceived(0);
            this.appController.sendStopRequest();
        }

        if (this.bannerHolder != null) {
            ((BannerFragment) this.bannerHolder).refreshOverlay();
        }

        if (appController.chatClosed) {
            btnRecord.setVisibility(View.GONE);
            btnTop.setVisibility(View.GONE);
            showChatPanel();
        }

        // Requests are cleared before being refreshed, so every mode change ends with a full
        // reload.
        appController.channelRequests.clearAll();
        appController.channelRequests.refreshAll();
    }

    /**
     * The static methods below take the activity as the first argument and only forward to it.
     */
    public static FileTransfer setFileTransfer(MyVideoActivity activity, FileTransfer transfer) {
        activity.fileTransfer = transfer;
        return transfer;
    }

    public static void forwardStartTransmission(MyVideoActivity activity) {
        activity.startTransmission();
    }

    public static void forwardSetPosition(MyVideoActivity activity, long position) {
        activity.setPosition(position);
    }

    /**
     * The channel, width and height arguments are ignored.
     */
    public static void forwardUpdateChannelHeader(MyVideoActivity activity, String channel, int width, int height) {
        activity.updateChannelHeader();
    }

    public static void forwardSelectUser(MyVideoActivity activity, ChannelUser tracker) {
        activity.selectUser(tracker);
    }

    /**
     * fromServer is ignored, and the other arguments are passed through unchanged.
     */
    public static void forwardRefreshModeUi(MyVideoActivity activity, boolean changed, boolean fromServer, String mode, String nick) {
        activity.refreshModeUi(changed, mode, nick);
    }

    public static void forwardStopTransmission(MyVideoActivity activity) {
        activity.stopTransmission();
    }

    public static void forwardRequestTxPermissions(MyVideoActivity activity) {
        activity.requestTxPermissions();
    }

    public static void forwardToggleTransmission(MyVideoActivity activity) {
        activity.toggleTransmission();
    }

    public static void forwardStartCloudSession(MyVideoActivity activity) {
        activity.startCloudSession();
    }

    public static void forwardPauseRecording(MyVideoActivity activity) {
        activity.pauseRecording();
    }

    public static void forwardPlayCloudStream(MyVideoActivity activity) {
        activity.playCloudStream();
    }

    public static void forwardPauseCloudStream(MyVideoActivity activity) {
        activity.pauseCloudStream();
    }

    public static void forwardStopCloudSession(MyVideoActivity activity) {
        activity.stopCloudSession();
    }

    public static void forwardExitConference(MyVideoActivity activity) {
        activity.exitConference();
    }

    public static void forwardAttachToService(MyVideoActivity activity) {
        activity.attachToService();
    }

    public static void forwardClearConference(MyVideoActivity activity) {
        activity.clearConference();
    }

    public static void forwardShowPhoneStateFragment(MyVideoActivity activity) {
        activity.showPhoneStateFragment();
    }

    public static void forwardHideOverlay(MyVideoActivity activity) {
        activity.hideOverlay();
    }

    public static void forwardCloseSecondaryFragment(MyVideoActivity activity) {
        activity.closeSecondaryFragment();
    }

    public static void forwardEnterPrivateMode(MyVideoActivity activity) {
        activity.enterPrivateMode();
    }

    public static void forwardPostDelayedRefresh(MyVideoActivity activity) {
        activity.postDelayedRefresh();
    }

    public static void forwardHideFloatingMenu(MyVideoActivity activity) {
        activity.hideFloatingMenu();
    }

    @Override
    public void clearCloudListeners() {
        // Every non-null entry must be a CloudOverlayFragment, or the cast throws. Null entries
        // are skipped.
        if (chatFragments != null && !chatFragments.isEmpty()) {
            for (Object fragment : chatFragments) {
                if (fragment != null) {
                    ((CloudOverlayFragment) fragment).onHide();
                }
            }
        }
    }

    @Override
    public boolean isPaused() {
        return autoOpenConference;
    }

    @Override
    public void notifyCloudListeners() {
        if (chatFragments == null || chatFragments.isEmpty()) return;

        for (Object fragment : chatFragments) {
            if (fragment != null) {
                ((CloudOverlayFragment) fragment).onShow();
            }
        }
    }

    @Override
    public String getDisplayName() {
        // An empty or null local channel name falls back to the controller's name.
        return (channelName != null && !channelName.isEmpty()) ? channelName : appController.getChannelName();
    }

    @Override
    public boolean isChatVisible() {
        return chatPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isOpenState() {
        return audioMuted;
    }

    @Override
    public RoomState getRoomState() {
        return roomState;
    }

    @Override
    public void disablePaging() {
        viewPager.setPagingEnabled(false);
    }

    public final void postDelayedRefresh() {
        // The refresh always runs on the main thread 1000 ms later, whatever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(
                new DelayedRefresh(this), 1000L);
    }

    @Override
    public void refreshMediaController() {
        if (bannerHolder != null) {
            ((BannerFragment) bannerHolder).refreshOverlay();
        }
    }

    public void onTransitionEnd() {
    }

    public final void pauseCloudStream() {
        if (AppController.debugEnabled) {
            Log.d("CLOUDSTREAMLOG", "clsPause");
        }

        // Controls are locked before the request is sent. Both callbacks end in refreshCloudState,
        // so the UI is redrawn whether the request succeeds or fails.
        lockClsControlsNow();

        cloudStream.pause(new CloudCallback() {
            @Override
            public void onError(CloudError error) {
                Toast.makeText(MyVideoActivity.this, error.message, Toast.LENGTH_SHORT).show();
                refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                refreshCloudState();
            }
        });
    }

    public final void pauseRecording() {
        if (AppController.debugEnabled) {
            Log.d("CLOUDSTREAMLOG", "clsPauseRecord");
        }

        lockClsControlsNow();

        cloudStream.pauseRecording(new CloudCallback() {
            @Override
            public void onError(CloudError error) {
                Toast.makeText(MyVideoActivity.this, error.message, Toast.LENGTH_SHORT).show();
                refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                refreshCloudState();
                // The timer is stopped only once the pause succeeds. clsElapsed is kept, so
                // resumeRecording continues the count instead of restarting it.
                clsHandler.removeCallbacks(recordingRunnable);
            }
        });
    }

    @Override
    public StreamSession getChatRoom() {
        return chatRoom;
    }

    public final void playCloudStream() {
        if (AppController.debugEnabled) {
            Log.d("CLOUDSTREAMLOG", "clsPlay");
        }

        lockClsControlsNow();

        // A bot-paused stream is resumed rather than restarted. Any other state starts a new play
        // with false as its first argument.
        if (cloudStream.isState(CloudStream.State.CLS_STATE_BOT_PLAYING_PAUSED)) {
            cloudStream.resume(new CloudCallback() {
                @Override
                public void onError(CloudError error) {
                    Toast.makeText(MyVideoActivity.this, error.message, Toast.LENGTH_SHORT).show();
                    refreshCloudState();
                }

                @Override
                public void onSuccess(Object result) {
                    refreshCloudState();
                }
            });
        } else {
            cloudStream.play(false, new CloudCallback() {
                @Override
                public void onError(CloudError error) {
                    Toast.makeText(MyVideoActivity.this, error.message, Toast.LENGTH_SHORT).show();
                    refreshCloudState();
                }

                @Override
                public void onSuccess(Object result) {
                    refreshCloudState();
                }
            });
        }
    }

    public final void startRecording() {
        if (AppController.debugEnabled) {
            Log.d("CLOUDSTREAMLOG", "clsRecord");
        }

        lockClsControlsNow();

        // Show the recording state at once and roll back if the request fails
        final CloudStream.State previousState = cloudStream.getState();
        cloudStream.setState(CloudStream.State.CLS_STATE_BOT_RECORDING);
        cloudStream.record(new CloudCallback() {
            @Override
            public void onError(CloudError error) {
                Toast.makeText(MyVideoActivity.this, error.message, Toast.LENGTH_SHORT).show();
                // On failure the state captured before the request is put back, so the early
                // switch to recording does not stick.
                cloudStream.setState(previousState);
                refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                refreshCloudState();
                // Any queued timer is removed and the elapsed count is zeroed before posting, so a
                // new recording counts from 0 with one timer running.
                clsHandler.removeCallbacks(recordingRunnable);
                clsElapsed = 0L;
                clsHandler.post(recordingRunnable);
            }
        });
    }

    @Override
    public TxMode getTxMode() {
        if (AppController.debugEnabled) {
            Log.v("MyVideoActivity", "getTxMode() - currentTxMode: " + txMode.name());
        }
        return txMode;
    }

    public final void resumeRecording() {
        if (AppController.debugEnabled) {
            Log.d("CLOUDSTREAMLOG", "clsResumeRecord");
        }

        lockClsControlsNow();

        cloudStream.resumeRecording(new CloudCallback() {
            @Override
            public void onError(CloudError error) {
                Toast.makeText(MyVideoActivity.this, error.message, Toast.LENGTH_SHORT).show();
                refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                refreshCloudState();
                // The timer is posted again without touching clsElapsed, so the count continues
                // from where the pause left it.
                clsHandler.post(recordingRunnable);
            }
        });
    }

    @Override
    public void showSlowConnectionDialog() {
        // The check is repeated inside the runnable, because the activity can start finishing
        // before the UI thread runs it.
        if (isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
                View view = getLayoutInflater().inflate(R.layout.fragment_quiz_slow_connection, null);
                Button btnClose = (Button) view.findViewById(R.id.btn_close);
                builder.setView(view);
                // The dialog cannot be cancelled, so btnClose is the only path that clears
                // overlayShown.
                builder.setCancelable(false);

                // If show throws, the close listener is never attached and overlayShown stays
                // false, but the orientation lock and refreshes below still run.
                try {
                    final AlertDialog dialogRef = builder.show();
                    overlayShown = true;

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            overlayShown = false;
                            if (!appController.channelRequests.autoRotate) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            dialogRef.dismiss();
                        }
                    });
                } catch (Exception e) {
                    // ignore
                }

                // The orientation is locked after the dialog is shown, under the same autoRotate
                // condition that the close button uses to unlock it.
                if (!appController.channelRequests.autoRotate) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                if (activeCall != null) ((BaseFragment) activeCall).refresh();
                if (privateChatFragment != null) privateChatFragment.refresh();
            }
        });
    }
}
