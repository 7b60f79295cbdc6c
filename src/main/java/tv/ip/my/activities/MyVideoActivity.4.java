package tv.ip.my.activities;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.List;
import k.a.b.a.BaseActivity;
import k.a.b.a.ChannelViewCallbacks;
import k.a.b.a.TabSelectionListener;
import k.a.b.c.ClsStateHolder;
import k.a.b.d.AppController;
import k.a.b.d.AppStateListener;
import k.a.b.d.ChannelCallback;
import k.a.b.e.ChannelUserHolder;
import k.a.b.f.ChannelInfoFragment;
import k.a.b.f.ChannelPageHost;
import k.a.b.f.ChannelPanel;
import k.a.b.f.ChannelUserFragmentFactory;
import k.a.b.f.ChatFragment;
import k.a.b.f.ConferenceFragment;
import k.a.b.f.RoomFragment;
import k.a.b.f.TxOverlayFragment;
import k.a.b.h.ChannelUser;
import k.a.b.h.UserProfile;
import k.a.b.j.ConnectionTask;
import k.a.b.j.StreamSession;
import k.a.b.l.ChannelNotification;
import org.json.JSONException;
import org.json.JSONObject;
import tv.ip.box.R;
import tv.ip.my.util.ChannelViewPager;

public class MyVideoActivity extends BaseActivity
        implements AppStateListener, ClsStateHolder.StateListener,
                   ChannelViewCallbacks, StreamSession.SessionListener,
                   ConnectionTask.ConnectionListener, ChannelPageHost.Callback {

    public List<ChannelUser> allUsers;
    public ViewGroup bottomBar;
    public List<ChannelUser> activeUsers;
    public ViewGroup countdownLayout;
    public List<ChannelUser> favoriteChannels;
    public ImageButton botMenuButton;
    public ImageButton botStopButton;
    public ImageButton backButton;
    public ImageButton botRecordingIndicator;
    public ImageButton botPlayButton;
    public ChannelCallback channelCallback;
    public ImageButton btnChat;
    public ImageButton botPauseButton;
    public TextView titleView;
    public TextView botRecordingLabel;
    public View fileTransferLayout;
    public TextView titleText;
    public TextView fileTransferStatus;
    public ImageButton backButton2;
    public TextView countdownText;
    public TextView fileTransferPercent;
    public ImageButton btnRecord;
    public ImageButton btnSettings;
    public ImageButton btnVideoOff;
    public View pausedOverlay;
    public ImageButton btnHangUp;
    public LinearLayout controlsLayout;
    public View connectingOverlay;
    public ImageButton btnBack;
    public TextView connectingText;
    public ImageButton btnAskCollaboration;
    public View loadingView;
    public ImageButton btnShareOn;
    public FloatingActionButton fab;
    public ImageButton btnChatToggle;
    public FloatingActionMenu fabMenu;
    public ImageButton btnExtra;
    public FloatingActionButton fabVideo;
    public FloatingActionButton fabRecord;
    public View chatPanelView;
    public TextView nicknameView;
    public TextView linkBannerText;
    public TextView nameText;
    public ImageButton btnBack2;
    public SimpleDraweeView avatarView;
    public int tabIndex;
    public ImageView logoView;
    public ImageView logoView2;
    public ViewGroup contentContainer;
    public ViewGroup leftPanel;
    public ViewGroup chatPanel;
    public ViewGroup hoverPanel;
    public ClsStateHolder botManager;
    public ViewGroup controlsContainer;
    public Runnable hideControlsRunnable;
    public View headerView;
    public ImageButton btnChat2;
    public Runnable hideRunnable;
    public ImageButton chatButton;
    public TextView likesView;
    public Runnable exitRunnable;
    public View footerView;
    public BroadcastReceiver callReceiver;
    public TextView infoText;
    public Runnable hideHeaderRunnable;
    public AudioManager audioManager;
    public ImageButton settingsButton;
    public long lastTimestamp;
    public ImageButton settingsButton2;
    public ChannelViewPager chatPager;
    public ImageButton btnMore;
    public TabLayout tabLayout;
    public View dividerView;
    public ChannelPanel channelPanel;
    public View bottomBarView;
    public SimpleDraweeView channelAvatarView;
    public TextView channelNameView;
    public TextView channelTitleView;
    public UserListListener userListListener;
    public ImageButton btnTop;
    public ImageButton btnBottom;
    public BannerHolder bannerHolder;
    public ImageButton bluetoothButton;
    public TextView countdownView;
    public SessionHelper sessionHelper;
    public int countdownSeconds = 0;
    public boolean chatVisible = false;
    public boolean isBackPressed = false;
    public int retryCount2 = 0;
    /**
     * Handlers built without a Looper argument bind to the thread constructing the activity, which
     * is the main thread, so their runnables run on the UI thread.
     */
    public Handler hideHandler = new Handler();
    public Handler uiHandler = new Handler();
    public Handler delayHandler = new Handler();
    public Handler dialogHandler = new Handler();
    public boolean channelMuted = false;
    public boolean colabActive = false;
    public Handler reconnectHandler = new Handler();
    public Handler mainHandler = new Handler();
    public StreamSession txSession = null;
    public TxMode activeTab = TxMode.NONE;
    public boolean audioMuted = false;

    // ── Listener interfaces ───────────────────────────────────────────────────
    public interface MediaCallback {}

    public interface ChannelCallbackListener {}

    public interface UserListListener {
        void onUsersLoaded(List<ChannelUser> users);
    }

    public interface BannerHolder {}

    // ── Pager adapter for the section tabs ────────────────────────────────────
    public class ChannelPagerAdapter extends b.j.a.q {
        /**
         * Fixed at three to match the three TabEntry items built in onCreate. EXTRA and ROOM have
         * cases in a(int) but get no page unless this count and the tab list grow together.
         */
        public int pageCount = 3;

        /**
         * Creating the adapter resets and clears the shared channel state. onCreate makes both
         * calls again after the adapter is set.
         */
        public ChannelPagerAdapter(b.j.a.j_2 fragmentManager) {
            super(fragmentManager);
            MyVideoActivity.this.app.channelState.reset();
            MyVideoActivity.this.app.channelState.clear();
        }

        @Override
        public Fragment a(int position) {
            // The tab at this position must carry a Section or null. Null maps to UNKNOWN and
            // yields a plain empty Fragment.
            switch (Section.fromObject(MyVideoActivity.this.tabLayout.b(position).a)) {
                case CHAT:
                    // Decided when the page is created: a room index of 0 or more gives
                    // ChatFragment, and a negative index gives ChannelInfoFragment.
                    return AppController.instance.channelState.roomIndex >= 0
                            ? new ChatFragment() : new ChannelInfoFragment();
                case CONFERENCE:
                    return new ConferenceFragment();
                case SETTINGS:
                    return new TxOverlayFragment();
                case EXTRA:
                    return ChannelUserFragmentFactory.newInstance(
                            MyVideoActivity.this.app.channelState.getChannel(), true);
                case ROOM:
                    return new RoomFragment();
                default:
                    return new Fragment();
            }
        }

        @Override
        public int a() {
            return pageCount;
        }
    }

    // ── Tab icon and section pair ─────────────────────────────────────────────
    public class TabEntry {
        /**
         * Holds a drawable resource id for the tab icon, as the tab list in onCreate passes it.
         */
        public int slot;
        public Section mode;

        public TabEntry(int slot, Section mode) {
            this.slot = slot;
            this.mode = mode;
        }
    }

    // ── Sections (chat tabs) ──────────────────────────────────────────────────
    public enum Section {
        UNKNOWN, CHAT, CONFERENCE, SETTINGS, EXTRA, ROOM;

        /**
         * Null maps to UNKNOWN. Any non-null object that is not a Section throws
         * ClassCastException.
         */
        public static Section fromObject(Object obj) {
            if (obj == null) return UNKNOWN;
            return (Section) obj;
        }
    }

    // ── Transmission mode ─────────────────────────────────────────────────────
    public enum TxMode { NONE, CAMERA, SCREEN, SCREEN_CAMERA }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (AppController.DEBUG)
            Log.d("MyVideoActivity", "onCreate: " + (savedInstanceState != null ? savedInstanceState.toString() : ""));

        isInChat = true;

        // The base class gets null instead of the saved bundle, so state saved before a recreation
        // is not handed to it and the pager adapter builds its pages fresh.
        super.onCreate(null);
        // 5 × 60 × 1000 = 300 000 ms, five minutes.
        inactivityTimeout = 5 * 60 * 1000L;

        botManager = app.clsState;
        setContentView(R.layout.activity_video);

        // Lets the activity appear over the lock screen, wake the screen when it starts, and keep
        // the screen on while it is visible.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        // setStatusBarColor exists from API 21. It takes effect only with
        // DRAWS_SYSTEM_BAR_BACKGROUNDS set and TRANSLUCENT_STATUS cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // ── ViewPager + TabLayout ─────────────────────────────────────────────
        chatPager = (ChannelViewPager) findViewById(R.id.pager);
        // With only three pages, a limit of 5 keeps every page's fragment alive while switching
        // tabs instead of destroying off-screen ones.
        chatPager.setOffscreenPageLimit(5);
        chatPager.setAdapter(new ChannelPagerAdapter(j0()));

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Builds the tabs from the pager's adapter, so it has to follow setAdapter. The loop below
        // customizes those tabs and skips any position that has none.
        tabLayout.setupWithViewPager(chatPager);

        fab            = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.btn_invite_people);
        fabMenu        = (FloatingActionMenu) findViewById(R.id.btn_floating_action_menu);
        fabRecord      = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.btn_invite_people2);
        fabVideo       = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.btn_invite_followers);

        List<TabEntry> tabs = new ArrayList<>();
        tabs.add(new TabEntry(R.drawable.ic_chat_public_white_24px, Section.CHAT));
        tabs.add(new TabEntry(R.drawable.ic_person_cam_white_24dp,  Section.CONFERENCE));
        tabs.add(new TabEntry(R.drawable.ic_settings_white_24dp,    Section.SETTINGS));
        app.channelState.reset();
        app.channelState.clear();

        hideFabMenu();

        for (int i = 0; i < tabs.size(); i++) {
            TabEntry entry = tabs.get(i);
            @SuppressLint("InflateParams")
            FrameLayout customView = (FrameLayout) LayoutInflater.from(this).inflate(
                    R.layout.video_tab_view, null);

            ImageView tabIcon = (ImageView) customView.findViewById(R.id.tabIcon);
            tabIcon.setImageDrawable(b.g.f.a_2.c(this, entry.slot));
            tabIcon.setColorFilter(b.g.f.a_2.a(this, R.color.tool_bar_button_color));

            TabLayout.g_2 tab = tabLayout.b(i);
            // Skipping a missing tab leaves that entry's badge field, logoView or logoView2, null.
            if (tab == null) continue;

            tab.a(entry.mode);
            tab.f = customView;
            tab.c();

            if (tab.a())
                tabIcon.setColorFilter(b.g.f.a_2.a(this, R.color.accentColor));

            // Only the chat and conference tabs keep a reference to their badge view. The settings
            // tab's badge is not referenced.
            switch (entry.mode) {
                case CHAT:
                    logoView = (ImageView) customView.findViewById(R.id.tabBadge);
                    break;
                case CONFERENCE:
                    logoView2 = (ImageView) customView.findViewById(R.id.tabBadge);
                    break;
            }
        }

        tabLayout.a(new TabSelectionListener(this));

        // ── Panel references ──────────────────────────────────────────────────
        contentContainer  = (ViewGroup) findViewById(R.id.video_root_frame);
        leftPanel         = (ViewGroup) findViewById(R.id.chat_root_frame);
        chatPanel         = (ViewGroup) findViewById(R.id.overlay);
        hoverPanel        = (ViewGroup) findViewById(R.id.overlay_full);
        controlsLayout    = (LinearLayout) findViewById(R.id.root_view);
        controlsContainer = (ViewGroup) findViewById(R.id.private_message_root);
        headerView        = (ViewGroup) findViewById(R.id.private_message_toolbar);
        // The private message area starts hidden.
        controlsContainer.setVisibility(View.GONE);

        connectingOverlay = findViewById(R.id.connecting_info);
        connectingText    = (TextView) findViewById(R.id.connecting_info_txt);
        loadingView       = findViewById(R.id.live_info_view);
        TextView liveInfoText = (TextView) findViewById(R.id.live_info_txt);
        titleView         = (TextView) findViewById(R.id.channel_name);
        findViewById(R.id.channel_name_view); // unused
        fileTransferLayout   = findViewById(R.id.file_transfer_view);
        fileTransferStatus   = (TextView) findViewById(R.id.file_transfer_txt);
        fileTransferPercent  = (TextView) findViewById(R.id.file_transfer_progress_txt);
        ProgressBar fileTransferBar = (ProgressBar) findViewById(R.id.file_transfer_progress);

        settingsButton  = (ImageButton) findViewById(R.id.btn_edit_topic);
        settingsButton2 = (ImageButton) findViewById(R.id.btn_expand_chat);
        btnMore         = (ImageButton) findViewById(R.id.btn_retract_chat);

        bottomBarView    = findViewById(R.id.tool_bar);
        dividerView      = findViewById(R.id.toolbar_chat_full);
        channelAvatarView = (com.facebook.drawee.view.SimpleDraweeView) findViewById(R.id.img_avatar_full_chat);
        channelNameView  = (TextView) findViewById(R.id.txt_title_full_chat);
        channelTitleView = (TextView) findViewById(R.id.txt_subtitle_full_chat);
        btnTop           = (ImageButton) findViewById(R.id.btn_share_2);
        nicknameView     = (TextView) findViewById(R.id.user_name);
        nicknameView.setText("");

        pausedOverlay = findViewById(R.id.follow_view);
        pausedOverlay.setVisibility(View.GONE);

        footerView  = findViewById(R.id.joined_users_view);
        likesView   = (TextView) findViewById(R.id.txt_followers);
        infoText    = (TextView) findViewById(R.id.txt_joined_users);
        nameText    = (TextView) findViewById(R.id.txt_name_private_message);
        avatarView  = (com.facebook.drawee.view.SimpleDraweeView) findViewById(R.id.img_avatar_private_message);


        ((ImageButton) findViewById(R.id.btn_back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MyVideoActivity.this.closeActivity(false);
                    }
                });

        showBottomView();
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.e_2() {
            @Override public void a(boolean opened) {
                // The menu is clickable only while open. The click listener is set again on each
                // opening and stays attached after closing.
                if (opened) {
                    fabMenu.setClickable(true);
                    fabMenu.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) { fabMenu.a(true); }
                    });
                } else {
                    fabMenu.setClickable(false);
                }
            }
        });
        backButton2 = (ImageButton) findViewById(R.id.btn_close_bottom_view);

        // ── FAB listeners ─────────────────────────────────────────────────────
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyVideoActivity.this.openInviteList();
            }
        });

        fabRecord.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                fabMenu.a(false);
                // The invite list opens 300 ms after the menu call, on a new main-thread Handler
                // made for each click.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        MyVideoActivity.this.openInviteList();
                    }
                }, 300L);
            }
        });

        fabVideo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyVideoActivity.forwardResetPlayback(MyVideoActivity.this);
                fabMenu.a(false);
            }
        });

        ((ImageButton) findViewById(R.id.btn_close_private_message))
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MyVideoActivity.forwardResetFloatingMenu(MyVideoActivity.this);
                    }
                });

        btnChat2    = (ImageButton) findViewById(R.id.btn_topic_subscribed);
        chatButton  = (ImageButton) findViewById(R.id.btn_follow);
        btnChatToggle = (ImageButton) findViewById(R.id.btn_conversation);
        btnExtra    = (ImageButton) findViewById(R.id.btn_classes);
        btnBottom   = (ImageButton) findViewById(R.id.btn_conversation_2);
        btnRecord   = (ImageButton) findViewById(R.id.btn_switch_camera);
        btnVideoOff = (ImageButton) findViewById(R.id.btn_toggle_mic);
        btnAskCollaboration = (ImageButton) findViewById(R.id.btn_ask_collaboration);
        btnShareOn  = (ImageButton) findViewById(R.id.btn_share);
        btnHangUp   = (ImageButton) findViewById(R.id.btn_mute);
        btnBack     = (ImageButton) findViewById(R.id.btn_unmute);

        allUsers       = new ArrayList<>();
        activeUsers    = new ArrayList<>();
        favoriteChannels = new ArrayList<>();

        hideControlsRunnable = new Runnable() {
            @Override public void run() {
                MyVideoActivity.forwardShowFloatingMenu(MyVideoActivity.this);
                // Each of these one-shot runnables clears any further copies of itself still
                // queued on its handler after it runs, so extra posts made before it ran do not
                // fire again.
                hideHandler.removeCallbacks(hideControlsRunnable);
            }
        };

        hideRunnable = new Runnable() {
            @Override public void run() {
                MyVideoActivity.forwardHideFloatingMenu(MyVideoActivity.this);
                uiHandler.removeCallbacks(hideRunnable);
            }
        };

        exitRunnable = new Runnable() {
            @Override public void run() {
                app.setInConference(false);
                delayHandler.removeCallbacks(exitRunnable);
            }
        };

        // Pings the current channel every 30 seconds.
        hideHeaderRunnable = new Runnable() {
            @Override public void run() {
                if (app.currentChannel != null)
                    app.pingChannel(app.currentChannel);
                // Removing before re-posting keeps at most one pending ping on dialogHandler, even
                // if the runnable was also posted from elsewhere. It then repeats every 30 000 ms.
                dialogHandler.removeCallbacks(hideHeaderRunnable);
                dialogHandler.postDelayed(hideHeaderRunnable, 30_000L);
            }
        };

        btnBack2     = (ImageButton) findViewById(R.id.btn_banner_close);
        linkBannerText = (TextView) findViewById(R.id.banner_txt);
        chatPanelView  = findViewById(R.id.banner_view);

        // ── Recording / playback controls ─────────────────────────────────────
        bottomBar         = (ViewGroup) findViewById(R.id.cls_controls);
        countdownLayout   = (ViewGroup) findViewById(R.id.cls_counter_view);
        botStopButton     = (ImageButton) findViewById(R.id.btn_cls_record);
        backButton        = (ImageButton) findViewById(R.id.btn_cls_record_pause);
        botRecordingIndicator = (ImageButton) findViewById(R.id.btn_cls_record_stop);
        botPlayButton     = (ImageButton) findViewById(R.id.btn_cls_play);
        btnChat           = (ImageButton) findViewById(R.id.btn_cls_pause);
        botPauseButton    = (ImageButton) findViewById(R.id.btn_cls_stop);
        botMenuButton     = (ImageButton) findViewById(R.id.btn_cls_playlist);
        btnSettings       = (ImageButton) findViewById(R.id.btn_cls_counter_cancel);
        botRecordingLabel = (TextView) findViewById(R.id.txt_cls_duration);
        titleText         = (TextView) findViewById(R.id.txt_cls_counter_title);
        countdownText     = (TextView) findViewById(R.id.txt_cls_counter_number);


        // ── Channel notification callback ─────────────────────────────────────
        channelCallback = new ChannelCallback() {
            @Override public void onNotification(final Object obj, final ChannelNotification.Type type) {
                // The handler updates views, so it always runs on the UI thread. If it is already
                // there, runOnUiThread runs it at once.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {
                            if (type == ChannelNotification.Type.NOTIFICATION_SET_FOLLOW ||
                                    type == ChannelNotification.Type.NOTIFICATION_SET_UNFOLLOW) {

                                // Only JSONException is caught below. A missing "body" or a field
                                // of the wrong type is printed and the notification is dropped.
                                JSONObject body = ((JSONObject) obj).getJSONObject("body");
                                // Acts only on follow changes about this user, with nicknames
                                // compared ignoring case, and only when "following" is present.
                                // Changes about other users are ignored.
                                if (body.has("nick") &&
                                        app.getNickname() != null &&
                                        body.getString("nick").equalsIgnoreCase(app.getNickname()) &&
                                        body.has("following")) {

                                    boolean following = body.getBoolean("following");
                                    ChannelUserHolder.instance.setFollowing(
                                            body.getString("nick"), following);
                                    if (following) {
                                        chatButton.setColorFilter(
                                                AppController.getColor(MyVideoActivity.this, R.color.accentColor));
                                        // The reply's arguments are not used. The callback only
                                        // checks that a current channel is still set and non-empty
                                        // when the reply arrives, then sets subscribed to true and
                                        // subscribeDays to -1.
                                        app.requests.fetchChannel(
                                                app.currentChannel, -1L,
                                                new ChannelCallback() {
                                                    @Override
                                                    public void onNotification(Object o, ChannelNotification.Type t) {
                                                        if (app.currentChannel != null && !app.currentChannel.isEmpty()) {
                                                            app.userState.subscribed = true;
                                                            app.userState.subscribeDays = -1;
                                                        }
                                                    }
                                                });
                                    } else {
                                        chatButton.setColorFilter(
                                                AppController.getColor(MyVideoActivity.this, R.color.white));
                                        app.requests.fetchChannel(
                                                app.currentChannel, -1L,
                                                new ChannelCallback() {
                                                    @Override
                                                    public void onNotification(Object o, ChannelNotification.Type t) {
                                                        if (app.currentChannel != null && !app.currentChannel.isEmpty()) {
                                                            app.userState.subscribed = true;
                                                            app.userState.subscribeDays = -1;
                                                        }
                                                    }
                                                });
                                    }
                                }
                            } else if (type == ChannelNotification.Type.NOTIFICATION_GET_CHANNEL_PROFILE) {
                                JSONObject body = ((JSONObject) obj).getJSONObject("body");
                                // A "subscribe" field sets subscribeDays to its value. Every other
                                // path sets -1, the owner and followed paths only once their fetch
                                // returns. Only the path for a user who is neither owner nor
                                // follower sets subscribed to false right away.
                                if (body.has("subscribe")) {
                                    app.userState.subscribed = true;
                                    app.userState.subscribeDays = body.getInt("subscribe");
                                } else if (app.isOwner()) {
                                    app.requests.fetchChannel(
                                            app.currentChannel, -1L,
                                            new ChannelCallback() {
                                                @Override
                                                public void onNotification(Object o, ChannelNotification.Type t) {
                                                    if (app.currentChannel != null && !app.currentChannel.isEmpty()) {
                                                        app.userState.subscribed = true;
                                                        app.userState.subscribeDays = -1;
                                                    }
                                                }
                                            });
                                } else {
                                    UserProfile userProfile =
                                            ChannelUserHolder.instance.getUser(app.getNickname());
                                    if (userProfile != null && userProfile.followed) {
                                        app.requests.fetchChannel(
                                                app.currentChannel, -1L,
                                                new ChannelCallback() {
                                                    @Override
                                                    public void onNotification(Object o, ChannelNotification.Type t) {
                                                        if (app.currentChannel != null && !app.currentChannel.isEmpty()) {
                                                            app.userState.subscribed = true;
                                                            app.userState.subscribeDays = -1;
                                                        }
                                                    }
                                                });
                                    } else {
                                        app.userState.subscribed = false;
                                        app.userState.subscribeDays = -1;
                                    }
                                }
                                // Set on every profile notification, whichever branch ran above.
                                channelMuted = true;
                                try {
                                    // While transmitting without a subscription, a missing or
                                    // unfollowed profile is requested again with channelCallback,
                                    // so its reply comes back through this same handler. Any
                                    // exception here is ignored, so the banner refresh below still
                                    // runs.
                                    if (txSession != null &&
                                            app.userState != null &&
                                            !app.userState.subscribed) {
                                        UserProfile userProfile =
                                                ChannelUserHolder.instance.getUser(app.getNickname());
                                        if (userProfile == null || !userProfile.followed) {
                                            app.requests.loadProfile(
                                                    app.getNickname(), true, false, channelCallback);
                                        }
                                    }
                                } catch (Exception ignored) {}

                                // bannerHolder must be a TxOverlayFragment when set. Otherwise the
                                // cast throws ClassCastException, which is not caught here.
                                if (bannerHolder != null) {
                                    ((TxOverlayFragment) bannerHolder).refresh();
                                }
                            } else if (type == ChannelNotification.Type.NOTIFICATION_CHANNEL_SETUP) {
                                // Passing channelCallback routes the subscription's notifications
                                // back into this handler.
                                if (app.currentChannel != null) {
                                    app.requests.subscribe(app.currentChannel, channelCallback);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        countdownView = (TextView) findViewById(R.id.txt_tribune_timer);
        ((ImageButton) findViewById(R.id.btn_flush_audio))
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MyVideoActivity.this.app.flushAudio();
                    }
                });

        // In landscape the two panels share the row by weight with zero width. Weights 4 and 2.2
        // give the content about 4/6.2 ≈ 65% of the width and the side panel about 35%. The expand
        // and retract buttons are rotated 270°.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4f);
            contentContainer.setLayoutParams(lp);
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.2f);
            leftPanel.setLayoutParams(lp);
            hideBottomView(true);
            settingsButton2.setRotation(270f);
            btnMore.setRotation(270f);
        } else {
            // Only portrait sets both values here, to 3000 ms (3 s).
            setDelay(3000L);
            setTimeout(3000L);
        }

        // First run comes 10 000 ms (10 s) after creation, on reconnectHandler.
        reconnectHandler.postDelayed(removeStaleUsersRunnable, 10_000);

        showBottomView();

        bluetoothButton = (ImageButton) findViewById(R.id.btn_bluetooth);
        // Stays hidden until the receiver sees an A2DP connect while the app allows Bluetooth.
        // That is the only place in this class that shows it.
        bluetoothButton.setVisibility(View.GONE);

        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The toggle acts only when A2DP is on and the app allows Bluetooth. Otherwise no
                // routing changes and the icon is set to disabled.
                boolean isBluetooth = MyVideoActivity.this.audioManager.isBluetoothA2dpOn()
                        && MyVideoActivity.this.app.isBluetoothAllowed();
                int state = 0;

                if (isBluetooth) {
                    // If SCO is running it is stopped, and audio goes to a connected wired
                    // headset, else to the speakerphone. If it is not running, SCO is started.
                    if (MyVideoActivity.this.audioManager.isBluetoothScoOn()) {
                        MyVideoActivity.this.audioManager.stopBluetoothSco();
                        if (MyVideoActivity.this.isHeadsetConnected()) {
                            MyVideoActivity.this.audioManager.setSpeakerphoneOn(false);
                        } else {
                            MyVideoActivity.this.audioManager.setSpeakerphoneOn(true);
                        }
                    } else {
                        MyVideoActivity.this.audioManager.startBluetoothSco();
                        state = 1;
                    }
                }

                // state is 1 only when SCO was just started, so the enabled icon shows only then.
                // Stopping SCO also shows the disabled icon.
                if (state != 0) {
                    bluetoothButton.setImageDrawable(
                            b.g.f.a_2.c(MyVideoActivity.this.getIconContext(), R.drawable.ic_bluetooth_audio_24dp));
                } else {
                    bluetoothButton.setImageDrawable(
                            b.g.f.a_2.c(MyVideoActivity.this.getIconContext(), R.drawable.ic_bluetooth_disabled_24dp));
                }
            }
        });

        // Routes audio to the speakerphone or away from it on headset and Bluetooth A2DP changes.
        callReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) return;

                switch (action) {
                    case "android.intent.action.HEADSET_PLUG": {
                        // HEADSET_PLUG state 0 means unplugged and 1 means plugged. A missing
                        // extra reads as 0, which counts as unplugged.
                        int state = intent.getIntExtra("state", 0);
                        if (AppController.DEBUG) Log.d("MyVideoActivity", "HeadSet: " + state);
                        // Unplugging turns the speakerphone on and plugging turns it off. Both are
                        // skipped while SCO audio is on or when the app does not allow Bluetooth,
                        // so wired-headset routing also depends on isBluetoothAllowed.
                        switch (state) {
                            case 0:
                                if (MyVideoActivity.this.audioManager.isBluetoothScoOn()) return;
                                if (!MyVideoActivity.this.app.isBluetoothAllowed()) return;
                                MyVideoActivity.this.audioManager.setSpeakerphoneOn(true);
                                return;
                            case 1:
                                if (MyVideoActivity.this.audioManager.isBluetoothScoOn()) return;
                                if (!MyVideoActivity.this.app.isBluetoothAllowed()) return;
                                MyVideoActivity.this.audioManager.setSpeakerphoneOn(false);
                                return;
                            default:
                                return;
                        }
                    }
                    case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED": {
                        // BluetoothProfile states: 0 is STATE_DISCONNECTED and 2 is
                        // STATE_CONNECTED. Connecting (1) and disconnecting (3) fall to default
                        // and change nothing. A missing extra reads as 0 and is handled as a
                        // disconnect.
                        int a2dpState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                        if (AppController.DEBUG)
                            Log.d("MyVideoActivity", "BroadcastReceiver: BluetoothA2dp state: " + a2dpState);
                        switch (a2dpState) {
                            case 0:
                                if (AppController.DEBUG) Log.d("MyVideoActivity", "state: STATE_DISCONNECTED");
                                bluetoothButton.setImageDrawable(
                                        b.g.f.a_2.c(MyVideoActivity.this.getIconContext(),
                                                R.drawable.ic_bluetooth_disabled_24dp));
                                // After an A2DP disconnect, audio goes to a connected wired
                                // headset, otherwise to the speakerphone. The button keeps its
                                // current visibility.
                                if (MyVideoActivity.this.isHeadsetConnected()) {
                                    MyVideoActivity.this.audioManager.setSpeakerphoneOn(false);
                                    return;
                                }
                                MyVideoActivity.this.audioManager.setSpeakerphoneOn(true);
                                return;
                            case 2:
                                if (AppController.DEBUG) Log.d("MyVideoActivity", "state: STATE_CONNECTED");
                                // A connect only reveals the button. Routing waits for a tap on
                                // it.
                                if (MyVideoActivity.this.app.isBluetoothAllowed())
                                    bluetoothButton.setVisibility(View.VISIBLE);
                                return;
                            default: return;
                        }
                    }
                }
            }
        };

        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("android.intent.action.HEADSET_PLUG");
        callFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        // HEADSET_PLUG is a sticky broadcast, so onReceive runs with the current plug state right
        // after registering and may change speakerphone routing at startup. The A2DP branch uses
        // bluetoothButton, so registration has to stay after that field is assigned.
        registerReceiver(callReceiver, callFilter);

        lastTimestamp = System.currentTimeMillis();

        Bundle extras = getIntent().getExtras();
        // Transmission is set up only when EXTRA_START_TX is present, and its value also goes to
        // isBackPressed. The camera and screen flags map to SCREEN_CAMERA when both are set, to
        // CAMERA or SCREEN when one is, and to NONE when neither is.
        if (extras != null && extras.containsKey("EXTRA_START_TX")) {
            isBackPressed = extras.getBoolean("EXTRA_START_TX", false);
            boolean withCamera  = extras.getBoolean("EXTRA_CAMERA", false);
            boolean withScreen  = extras.getBoolean("EXTRA_SCREEN", false);
            setTxMode(withCamera && withScreen ? TxMode.SCREEN_CAMERA
                    : withCamera ? TxMode.CAMERA
                    : withScreen ? TxMode.SCREEN
                    : TxMode.NONE);
        }

    }

}
