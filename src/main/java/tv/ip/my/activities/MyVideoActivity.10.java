package tv.ip.my.activities;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import lib.channel.app.activity.BaseActivity;
import lib.channel.app.activity.ChannelViewCallbacks;
import lib.channel.app.activity.UserSortComparator;
import lib.channel.app.control.ClsInfo;
import lib.channel.app.control.ClsStateHolder;
import lib.channel.app.core.AppController;
import lib.channel.app.core.ChannelCallback;
import lib.channel.app.core.ChannelEventListener;
import lib.channel.app.core.ChannelHost;
import lib.channel.app.core.FileTransferTask;
import lib.channel.app.data.ChannelApi;
import lib.channel.app.fragment.BaseChatFragment;
import lib.channel.app.fragment.ChannelEventFragment;
import lib.channel.app.fragment.ChannelRoomFragment;
import lib.channel.app.fragment.ChannelUserFragmentFactory;
import lib.channel.app.fragment.ChatFragment;
import lib.channel.app.fragment.MediaCallbacks;
import lib.channel.app.fragment.PrivateChatFragment;
import lib.channel.app.fragment.RoomFragment;
import lib.channel.app.fragment.SettingsFragment;
import lib.channel.app.fragment.SettingsTabFragment;
import lib.channel.app.fragment.UserListAdapter;
import lib.channel.app.interaction.ConnectionTask;
import lib.channel.app.interaction.StreamSession;
import lib.channel.app.model.Banner;
import lib.channel.app.model.ChannelInfo;
import lib.channel.app.model.ChannelUser;
import lib.channel.app.model.ChatHandler;
import lib.channel.app.model.ChatMessage;
import lib.channel.app.model.UserProfile;
import lib.channel.app.util.ChannelNotification;
import lib.channel.app.util.StringUtil;
import lib.channel.media.DataPacket;
import lib.channel.media.ProfileCatalog;
import lib.channel.media.StreamInfo;

import tv.ip.box.R;
import tv.ip.irm.filetransfer.FileTransfer;
import tv.ip.my.util.ChannelViewPager;

/**
 * Screen for one channel: video panels, chat, user list, settings tabs and transmit controls.
 * Events from the channel connection update it.
 */
public class MyVideoActivity extends BaseActivity implements ChannelHost,
        ClsStateHolder.ClsStateListener,
        ChannelViewCallbacks,
        StreamSession.SessionListener,
        ConnectionTask.TaskListener,
        MediaCallbacks.MediaListener
{
    public List<ChannelUser> allUsers;
    public ViewGroup topPanel;
    public List<ChannelUser> activeUsers;
    public List<ChannelUser> favoriteChannels;
    public ImageButton btnSettings;
    public ChannelCallback channelCallback;
    public TextView channelNameView;
    public View fileTransferLayout;
    public ImageButton btnMenu;
    public ImageButton btnMute;
    public ImageButton btnCamera;
    public ImageButton btnSwitchCamera;
    public LinearLayout controlsLayout;
    public View connectingOverlay;
    public ImageButton btnChat;
    public boolean inConference;
    public TextView connectingText;
    public ImageButton btnTransmit;
    public ImageButton btnInvite;
    public FloatingActionButton fab;
    public String privateChatTarget;
    public ImageButton btnPrivateMessages;
    public FloatingActionMenu fabMenu;
    public boolean pendingMediaState;
    public View bannerView;
    public TextView linkBannerText;
    public TextView nameText;
    public SimpleDraweeView avatarView;
    public int likesCount;
    public ImageView logoView;
    public ImageView logoView2;
    public ViewGroup leftPanel;
    public ViewGroup bottomPanel;
    public String lastChannelName;
    public ClsStateHolder botManager;
    public ImageButton btnExtra;
    public TextView likesView;
    public View viewersLayout;
    public BroadcastReceiver callReceiver;
    public TextView viewersCountView;
    public Runnable hideHeaderRunnable;
    public AudioManager audioManager;
    public ImageButton btnVideoOff;
    public ImageButton btnShareOn;
    public ChannelViewPager viewPager;
    public ImageButton btnRecord;
    public TabLayout tabLayout;
    public ChatFragment chatFragment;
    public ChatHandler chatHandler;
    public TextView channelTitleView;
    public ChannelsListener bottomListener;
    public TextView infoText;
    public ChannelsListener chatListener2;
    public ImageButton btnShare;
    public UserListListener userListListener;
    public ImageButton btnMessages;
    public SettingsListener settingsListener;
    public ImageButton btnHangUp;
    public PrivateChatFragment privateChatFragment;
    public TextView countdownView;
    public MediaCallback mediaController;
    public CountDownTimer countDownTimer = null;
    public int countdownSeconds = 0;
    public boolean joinInProgress = false;
    public boolean closeRequested = false;
    public boolean closing = false;
    /**
     * Kept between 0 and 99 by the notification handlers.
     */
    public int chatBadgeCount = 0;
    /**
     * Increased per private message from a known user, and reset to 0 when no user has a rank
     * above 0.
     */
    public int privateBadgeCount = 0;
    /**
     * Counted only for operators and admins, kept between 0 and 99.
     */
    public int voiceRequestCount = 0;
    public Handler uiHandler = new Handler();
    public Handler delayHandler = new Handler();
    public Handler dialogHandler = new Handler();
    /**
     * Number of media users after any restriction, set on each media state change.
     */
    public int streamCount = 0;
    // Users that left recently, with the time they left; removed from the list later
    public final Map<String, Long> joinTimes = Collections.synchronizedMap(new LinkedHashMap<>());
    public String channelName = "";
    public boolean txEnabled = false;
    /**
     * Set once a channel banner has been set up, so only the first one is used.
     */
    public boolean bannerShown = false;
    public boolean followOnQuiz = false;
    public boolean isChatOpen = false;
    public boolean colabActive = false;
    public Handler mainHandler = new Handler();
    public ClsInfo channelSession = null;
    /**
     * Null when no transfer runs. File data is dropped then.
     */
    public FileTransferTask fileTransfer = null;
    /**
     * Created on the first QUIZ command.
     */
    public StreamSession chatRoom = null;
    /**
     * Created on the first POLL command, and also told when a location is ready.
     */
    public ConnectionTask connectionTask = null;
    public boolean audioMuted = false;
    public boolean autoStart = false;
    public NotificationManager notificationManager = null;
    public int fileTransferType = 0;
    public String fileTransferName = "";
    public String fileTransferPath = "";
    public String fileTransferMessage = "";
    public boolean fileTransferCancelled = false;
    public String fileTransferUser = "";
    public int fileTransferProgress = 0;
    public AlertDialog locationDialog = null;

    @Override
    public ChannelEventListener createChannelListener()
    {
        // Each callback updates the screen from one channel event. List, badge and state rules are
        // kept in the fields of the activity.
        return new ChannelEventListener(this)
        {
            @Override
            public void onViewersCount(String channel, int result, int viewers)
            {
                // Counts for other channels, or before a channel id is known, are ignored.
                String channelId = MyVideoActivity.this.appController.channelId;
                if (channelId != null && channel.equalsIgnoreCase(channelId))
                {
                    // Viewer counts below 10 are hidden from everyone except the owner. With 9
                    // viewers a guest sees nothing and the owner sees 9.
                    if (viewers < 10 && !MyVideoActivity.this.appController.isOwner())
                    {
                        MyVideoActivity.this.viewersLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        MyVideoActivity.this.viewersLayout.setVisibility(View.VISIBLE);
                    }
                    MyVideoActivity.this.viewersCountView.setText(AppController.formatCount(viewers, true));
                    // Only operators and admins refresh the settings tab on a new count, since
                    // only they get it refreshed here.
                    if (MyVideoActivity.this.appController.isOperator() || MyVideoActivity.this.appController.isAdmin())
                    {
                        SettingsListener listener = MyVideoActivity.this.settingsListener;
                        if (listener != null)
                        {
                            ((SettingsTabFragment) listener).refresh();
                        }
                    }
                }
            }

            @Override
            public void onChatEnabled(boolean enabled)
            {
                ChatHandler handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    ((RoomFragment) handler).setChatEnabled(enabled);
                }
            }

            @Override
            public void onPassiveUsers(List<ChannelUser> users)
            {
                ChannelsListener listener = MyVideoActivity.this.chatListener2;
                if (listener != null)
                {
                    listener.onChannelsLoaded(users);
                }
            }

            @Override
            public void onTopic(String topic)
            {
                MyVideoActivity.this.channelName = topic;
                MyVideoActivity.this.channelNameView.setText(MyVideoActivity.this.channelName);
                MyVideoActivity.this.channelTitleView.setText(MyVideoActivity.this.channelName);
                MyVideoActivity.this.onTitleChanged();
            }

            @Override
            public void onNextUsers(List<ChannelUser> users)
            {
                ChannelsListener listener = MyVideoActivity.this.bottomListener;
                if (listener != null)
                {
                    listener.onChannelsLoaded(users);
                }
            }

            @Override
            public void onDisconnected()
            {
                // Disconnects while paused are ignored. While the controller is reconnecting they
                // are also ignored, so the reconnect flow is not cut short.
                if (MyVideoActivity.this.isPaused())
                {
                    return;
                }
                if (!MyVideoActivity.this.appController.reconnecting)
                {
                    MyVideoActivity.this.handleDisconnected();
                }
            }

            @Override
            public void onNeedClose()
            {
                // The closing flags are set before finish(). Code that runs during teardown can
                // then tell a server-requested close from a user exit.
                MyVideoActivity.this.closeRequested = true;
                MyVideoActivity.this.appController.markClosing(MyVideoActivity.this.closeRequested, false);
                MyVideoActivity.this.closing = true;
                if (AppController.DEBUG)
                {
                    Log.d("CHANNELBUGLOG", "MyVideoActivity: onNeedClose -> finish");
                }
                MyVideoActivity.this.appController.exitReason = AppController.ExitReason.EXIT_TRANSMISSION;
                MyVideoActivity.this.finish();
            }

            @Override
            public void onConnecting()
            {
                MyVideoActivity.this.connectingOverlay.setVisibility(View.VISIBLE);
                MyVideoActivity.this.connectingText.setText(R.string.connecting);
                ChatHandler handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    ((RoomFragment) handler).setConnected(false);
                }
            }

            @Override
            public void onLocationChanged(Location location)
            {
                if (AppController.DEBUG)
                {
                    Log.d("LOCATIONLOG", "MyVideoActivity::onLocationChanged latitude: " + location.getLatitude()
                            + ", longitude: " + location.getLongitude());
                }
                // The location is stored before the poll task is told it is ready, so the task
                // reads the new coordinates.
                MyVideoActivity.this.appController.config.setLocation(location.getLatitude(), location.getLongitude());
                AlertDialog dialog = MyVideoActivity.this.locationDialog;
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                ConnectionTask task = MyVideoActivity.this.connectionTask;
                if (task != null)
                {
                    task.onLocationReady();
                }
            }

            @Override
            public void onFileTransferEnded(int result)
            {
                // Closing and clearing the transfer makes later file data callbacks drop their
                // packets. The fields below go back to their start values.
                FileTransferTask transfer = MyVideoActivity.this.fileTransfer;
                if (transfer != null)
                {
                    transfer.close();
                    MyVideoActivity.this.fileTransfer = null;
                }
                MyVideoActivity.this.fileTransferLayout.setVisibility(View.GONE);
                MyVideoActivity.this.fileTransferType = 0;
                MyVideoActivity.this.fileTransferName = "";
                MyVideoActivity.this.fileTransferPath = "";
                MyVideoActivity.this.fileTransferMessage = "";
                MyVideoActivity.this.fileTransferCancelled = false;
                MyVideoActivity.this.fileTransferUser = "";
                MyVideoActivity.this.fileTransferProgress = 0;
            }

            @Override
            public void onMessageUpdated(ChatMessage message)
            {
                // Incoming messages with a non-zero id reload the private chat and stop there when
                // it is open. Outgoing messages to the current channel refresh the room.
                if (!message.outgoing && message.messageId != 0L)
                {
                    PrivateChatFragment fragment = MyVideoActivity.this.privateChatFragment;
                    if (fragment != null)
                    {
                        fragment.reloadMessages();
                        return;
                    }
                }
                if (message.outgoing && message.target.equalsIgnoreCase(MyVideoActivity.this.appController.channelId))
                {
                    ChatHandler handler = MyVideoActivity.this.chatHandler;
                    if (handler != null)
                    {
                        ((RoomFragment) handler).refreshMessages();
                    }
                }
            }

            @Override
            public void onUserList(List<ChannelUser> users)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onUserList: " + users.size());
                }
                if (AppController.DEBUG)
                {
                    Log.d("LOGDELAYEDREMOVE", "onUserList: ");
                }
                // A full user list replaces every pending delayed removal, so the leave times are
                // dropped.
                synchronized (MyVideoActivity.this.joinTimes)
                {
                    MyVideoActivity.this.joinTimes.clear();
                }
                MyVideoActivity.this.allUsers.clear();
                MyVideoActivity.this.allUsers.addAll(users);
                // hasUnread becomes true if any user with a known profile has a rank above 0. If
                // none does, the private badge is reset to 0.
                boolean hasUnread = false;
                for (ChannelUser user : MyVideoActivity.this.allUsers)
                {
                    UserProfile userProfile = ChannelApi.instance.getUserProfile(user.nick);
                    if (userProfile != null)
                    {
                        user.isVerified = userProfile.isVerified;
                        user.avatar = userProfile.avatar;
                        user.hasMessage = userProfile.hasMessage;
                        user.rank = ChannelApi.instance.getRank(user.nick);
                        if (!hasUnread && user.rank > 0)
                        {
                            hasUnread = true;
                        }
                    }
                    MyVideoActivity.this.updateUserState(user);
                    // Only moderators and admins move the bot state. Seeing a bot in the list
                    // while the state is BOT_STOPPED switches it to BOT_PLAYING_PAUSED.
                    if ((MyVideoActivity.this.appController.isModerator() || MyVideoActivity.this.appController.isAdmin())
                            && MyVideoActivity.this.appController.isBot(user.nick)
                            && MyVideoActivity.this.botManager.hasState(ClsStateHolder.ClsState.CLS_STATE_BOT_STOPPED))
                    {
                        MyVideoActivity.this.botManager.setState(ClsStateHolder.ClsState.CLS_STATE_BOT_PLAYING_PAUSED);
                        MyVideoActivity.this.updateClsControls();
                    }
                }
                MyVideoActivity.this.sortUsers();
                UserListListener listener = MyVideoActivity.this.userListListener;
                if (listener != null)
                {
                    ((UserListAdapter) listener).updateLists(MyVideoActivity.this.activeUsers,
                            MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                }
                if (!hasUnread)
                {
                    MyVideoActivity.this.privateBadgeCount = 0;
                    MyVideoActivity.this.updateBadges();
                }
            }

            @Override
            public void onChannelMode(boolean added, boolean removed, String lastMode, String args)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onChannelMode: " + (added ? "+" : "") + (removed ? "-" : "")
                            + " lastMode: " + lastMode + " | " + args);
                }
                ChannelInfo info = MyVideoActivity.this.appController.channelInfo;
                // The channel counts as private only when a key is set and active. The key is
                // saved as last_password so onConnected can rejoin with it.
                if (info.hasKey && info.keyActive)
                {
                    if (AppController.DEBUG)
                    {
                        Log.d("MyVideoActivity", "onChannelMode: private channel ");
                    }
                    MyVideoActivity.this.appController.privateChannel = true;
                    MyVideoActivity.this.btnInvite.setVisibility(View.GONE);
                    MyVideoActivity.this.btnShare.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = MyVideoActivity.this.getSharedPreferences("MyIPTVPrefsFile", 0)
                            .edit();
                    editor.putString("last_password", MyVideoActivity.this.appController.channelInfo.key);
                    editor.apply();
                    AppController controller = MyVideoActivity.this.appController;
                    controller.setPassword(controller.channelInfo.key);
                }
                else
                {
                    if (AppController.DEBUG)
                    {
                        Log.d("MyVideoActivity", "onChannelMode: public channel ");
                    }
                    MyVideoActivity.this.appController.privateChannel = false;
                    MyVideoActivity.this.btnInvite.setVisibility(View.VISIBLE);
                    MyVideoActivity.this.btnShare.setVisibility(View.VISIBLE);
                    MyVideoActivity.this.appController.clearPassword();
                }
                // When mode x is added while transmitting, the current transmit mode is applied
                // again. Errors are swallowed so the shared mode handling below still runs.
                if (added && lastMode != null && lastMode.equalsIgnoreCase("x"))
                {
                    try
                    {
                        if (MyVideoActivity.this.appController.isTxActive())
                        {
                            MyVideoActivity.this.setTxMode(MyVideoActivity.this.appController.getTxMode(), true);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                MyVideoActivity.handleChannelMode(MyVideoActivity.this, added, removed, lastMode, args);
            }

            @Override
            public void onMediaStateChange(List<ChannelUser> users)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onMediaStateChange");
                }
                AppController controller = MyVideoActivity.this.appController;
                // With restricted media and no media access for us, the incoming list is cleared
                // in place. It then holds only our own user and, if we stream, our own stream
                // user.
                if (controller.channelInfo.restrictMedia)
                {
                    String selfNick = controller.getSelfNick();
                    if (!MyVideoActivity.this.appController.hasMediaAccess(selfNick))
                    {
                        users.clear();
                        ChannelUser selfUser = MyVideoActivity.this.appController.getSelfUser();
                        if (selfUser != null)
                        {
                            users.add(selfUser);
                        }
                        if (MyVideoActivity.this.appController.isStreaming(selfNick))
                        {
                            ChannelUser streamUser = MyVideoActivity.this.appController.getStreamUser(selfNick);
                            if (streamUser != null)
                            {
                                users.add(streamUser);
                            }
                        }
                    }
                }
                MyVideoActivity.this.pendingMediaState = false;
                // The stream count is taken after the restriction above. A restricted viewer
                // counts at most 2, for self and own stream.
                MyVideoActivity.this.streamCount = users.size();
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "streamCount: " + MyVideoActivity.this.streamCount);
                }
                MyVideoActivity.this.setMediaUsers(users);
                Collections.sort(MyVideoActivity.this.activeUsers, new UserSortComparator(MyVideoActivity.this));
                UserListListener listener = MyVideoActivity.this.userListListener;
                if (listener != null)
                {
                    ((UserListAdapter) listener).updateLists(MyVideoActivity.this.activeUsers,
                            MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                }
                // Fragment media lists and control updates run on the UI thread. The lists above
                // are updated on whatever thread delivered the event.
                MyVideoActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        List<Object> listeners = MyVideoActivity.this.fragmentListeners;
                        if (listeners != null && !listeners.isEmpty())
                        {
                            for (Object fragment : MyVideoActivity.this.fragmentListeners)
                            {
                                if (fragment != null)
                                {
                                    ((ChatFragment) fragment).setMediaList(users);
                                }
                            }
                        }
                        MyVideoActivity.this.updateClsControls();
                        MyVideoActivity.this.updateUserListVisibility();
                    }
                });
            }

            @Override
            public void onMessagesDeleted(List<Long> messageIds)
            {
                ChatHandler handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    ((RoomFragment) handler).removeMessages(messageIds);
                }
            }

            @Override
            public void onChannelJoined(String channel, int result, int viewers, int extra)
            {
                MyVideoActivity.this.hideProgressDialog();
                // Before the first join completes, the room is cleared and history is requested
                // from id 0. The first screen then holds only this channel's history.
                if (!MyVideoActivity.this.appController.joined)
                {
                    MyVideoActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ChatHandler handler = MyVideoActivity.this.chatHandler;
                            if (handler != null)
                            {
                                ((RoomFragment) handler).clearMessages();
                            }
                            AppController controller = MyVideoActivity.this.appController;
                            controller.requestHistory(controller.channelId, 0L, "ppcs/channel");
                        }
                    });
                }
                // Only results 0 and 100 count as a successful join. Any other result shows an
                // error toast and leaves the channel.
                if (result != 0 && result != 100)
                {
                    String message = String.format(MyVideoActivity.this.getString(R.string.dialog_enter_channel_error),
                            MyVideoActivity.this.appController.getChannelTitle());
                    Toast.makeText(MyVideoActivity.this, message, Toast.LENGTH_LONG).show();
                    MyVideoActivity.this.finishChannel(false);
                }
                else
                {
                    MyVideoActivity.handleChannelJoined(MyVideoActivity.this, channel, result, viewers);
                    if (!MyVideoActivity.this.appController.isModerator() && !MyVideoActivity.this.appController.isAdmin())
                    {
                        AppController.Role role = AppController.instance.role;
                        AppController.Role userRole = AppController.Role.USER;
                    }
                    else
                    {
                        MyVideoActivity.this.setModeratorMode(true);
                        MyVideoActivity.setupModeratorControls(MyVideoActivity.this);
                    }
                    MyVideoActivity.this.joinInProgress = false;
                    MyVideoActivity.this.appController.onJoined();
                    MyVideoActivity.this.appController.refreshState();
                    // After result 100, transmission is not re-enabled here. It only is after
                    // result 0 with transmit on, and then audio follows the muted state.
                    if (result != 100 && MyVideoActivity.this.txEnabled)
                    {
                        MyVideoActivity.this.updateTxUi();
                        AppController controller = MyVideoActivity.this.appController;
                        controller.setMediaEnabled(controller.getSelfNick(), true, !MyVideoActivity.this.appController.isMuted());
                    }
                }
                if (channel != null)
                {
                    MyVideoActivity.this.appController.config.onChannelJoined();
                    MyVideoActivity.this.appController.channelApi.requestChannelInfo(channel, MyVideoActivity.this.channelCallback);
                    MyVideoActivity.this.appController.setCurrentChannel(channel);
                    // Removing the runnable first keeps a single pending header hide. Each join
                    // restarts the 30000 ms (30 s) delay.
                    MyVideoActivity.this.dialogHandler.removeCallbacks(MyVideoActivity.this.hideHeaderRunnable);
                    MyVideoActivity.this.dialogHandler.postDelayed(MyVideoActivity.this.hideHeaderRunnable, 30000L);
                    MyVideoActivity.this.appController.getHistory().add(channel);
                }
                MyVideoActivity.updateTxControls(MyVideoActivity.this);
                if (MyVideoActivity.this.appController.config.conferenceMode)
                {
                    // Conference mode routes audio to the speaker once joined.
                    MyVideoActivity.this.audioManager.setSpeakerphoneOn(true);
                }
            }

            @Override
            public void onNotification(ChannelNotification notification)
            {
                // Chat notifications with a channel are counted only for the current channel. A
                // null channel means a private message or a broadcast.
                if (notification.type == ChannelNotification.Type.NOTIFICATION_CHAT)
                {
                    String channel = notification.channel;
                    if (channel != null)
                    {
                        if (channel.equalsIgnoreCase(MyVideoActivity.this.appController.channelId))
                        {
                            ChatHandler handler = MyVideoActivity.this.chatHandler;
                            if (handler != null)
                            {
                                ((RoomFragment) handler).addNotification(notification);
                            }
                            // The chat badge is capped at 99, so a 100th notification still shows
                            // 99.
                            MyVideoActivity.this.chatBadgeCount++;
                            if (MyVideoActivity.this.chatBadgeCount > 99)
                            {
                                MyVideoActivity.this.chatBadgeCount = 99;
                            }
                            MyVideoActivity.this.updateBadges();
                        }
                    }
                    else
                    {
                        // Non-broadcast private traffic tints the messages button. The highlight
                        // is reset after 3000 ms (3 s).
                        if (!notification.broadcast)
                        {
                            MyVideoActivity.this.btnMessages.setColorFilter(
                                    AppController.resolveColor(MyVideoActivity.this, R.color.accentColor));
                            MyVideoActivity.this.appController.config.setUnreadGeneral();
                            MyVideoActivity.this.resetHighlightDelayed(3000L);
                        }
                        // A message from the open private chat partner goes straight to that
                        // fragment. Otherwise a known sender who is not us gets a higher rank and
                        // the private badge grows.
                        if (MyVideoActivity.this.privateChatFragment != null
                                && notification.sender.equalsIgnoreCase(MyVideoActivity.this.privateChatTarget))
                        {
                            MyVideoActivity.this.privateChatFragment.addNotification(notification);
                        }
                        else
                        {
                            ChannelUser user = MyVideoActivity.this.findUser(notification.sender, MyVideoActivity.this.allUsers);
                            if (user != null && !notification.fromSelf)
                            {
                                user.rank = ChannelApi.instance.getRank(user.nick);
                                user.hasMessage = true;
                                MyVideoActivity.this.sortUsers();
                                UserListListener listener = MyVideoActivity.this.userListListener;
                                if (listener != null)
                                {
                                    ((UserListAdapter) listener).updateLists(MyVideoActivity.this.activeUsers,
                                            MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                                }
                                MyVideoActivity.this.privateBadgeCount++;
                                MyVideoActivity.this.updateBadges();
                                // In conference mode an incoming private message brings the
                                // conference tab forward. Errors there are ignored so the
                                // notification is not lost.
                                if (MyVideoActivity.this.appController.config.conferenceMode)
                                {
                                    try
                                    {
                                        if (!MyVideoActivity.this.isTabSelected(Section.CONFERENCE))
                                        {
                                            Section conference = Section.CONFERENCE;
                                            for (int i = 0; i < MyVideoActivity.this.tabLayout.getTabCount(); i++)
                                            {
                                                TabLayout.Tab tab = MyVideoActivity.this.tabLayout.getTabAt(i);
                                                if (Section.fromObject(tab.getTag()).equals(conference))
                                                {
                                                    tab.select();
                                                }
                                            }
                                        }
                                        if (MyVideoActivity.this.inConference)
                                        {
                                            MyVideoActivity.this.showConference();
                                        }
                                    }
                                    catch (Exception ignored)
                                    { }
                                }
                            }
                            else if (!notification.broadcast)
                            {
                                MyVideoActivity.this.btnPrivateMessages.setColorFilter(
                                        AppController.resolveColor(MyVideoActivity.this, R.color.accentColor));
                            }
                        }
                        // Broadcasts also appear in the room chat and count toward the chat badge.
                        if (notification.broadcast)
                        {
                            ChatHandler handler = MyVideoActivity.this.chatHandler;
                            if (handler != null)
                            {
                                ((RoomFragment) handler).addNotification(notification);
                            }
                            MyVideoActivity.this.chatBadgeCount++;
                            if (MyVideoActivity.this.chatBadgeCount > 99)
                            {
                                MyVideoActivity.this.chatBadgeCount = 99;
                            }
                            MyVideoActivity.this.updateBadges();
                        }
                    }
                }
                if (notification.type == ChannelNotification.Type.NOTIFICATION_CTCP)
                {
                    if (AppController.DEBUG)
                    {
                        Log.d("MyVideoActivity", "onNotification: NOTIFICATION_CTCP " + notification.text
                                + " - from: " + notification.sender);
                    }
                    // These are substring tests, while the commands below are case-insensitive
                    // prefix tests. Any text containing MEDIAVOICEREQUEST takes this branch first.
                    if (notification.text.contains("MEDIAVOICEREQUEST"))
                    {
                        MyVideoActivity.setVoiceRequest(MyVideoActivity.this, notification.sender, true);
                        MyVideoActivity.updateVoiceRequests(MyVideoActivity.this);
                        UserListListener listener = MyVideoActivity.this.userListListener;
                        if (listener != null)
                        {
                            ((UserListAdapter) listener).updateLists(MyVideoActivity.this.activeUsers,
                                    MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                        }
                        // The voice request flag and the user list update for every role. Only
                        // operators and admins count requests for the badge, capped at 99.
                        if (!MyVideoActivity.this.appController.isOperator() && !MyVideoActivity.this.appController.isAdmin())
                        {
                            return;
                        }
                        MyVideoActivity.this.voiceRequestCount++;
                        if (MyVideoActivity.this.voiceRequestCount > 99)
                        {
                            MyVideoActivity.this.voiceRequestCount = 99;
                        }
                    }
                    else if (!notification.text.contains("MEDIAVOICECANCEL"))
                    {
                        if (notification.text.contains("CHLIKES"))
                        {
                            // Like counts are taken only from our own nick or from a notification
                            // marked as forwarded. All others are dropped.
                            if (!notification.sender.equalsIgnoreCase(MyVideoActivity.this.appController.config.nick)
                                    && !StringUtil.isTrue(notification.forwarded))
                            {
                                return;
                            }
                            // The like count is the fifth space-separated token of the text, so "A
                            // B C D 17" gives 17. With fewer tokens or a non-numeric token, the
                            // exception is ignored and the old count is shown again.
                            String[] parts = notification.text.split(" ");
                            try
                            {
                                MyVideoActivity.this.likesCount = Integer.parseInt(parts[4]);
                            }
                            catch (Exception ignored)
                            { }
                            MyVideoActivity.this.likesView.setText(AppController.formatCount(MyVideoActivity.this.likesCount, true));
                            return;
                        }
                        if (notification.text.contains("PRIVMSGERROR"))
                        {
                            if (MyVideoActivity.this.privateChatFragment != null)
                            {
                                MyVideoActivity.this.privateChatFragment.updateMessageStatus(Long.valueOf(notification.messageId),
                                        ChannelNotification.Status.NOTIFICATION_STATUS_SNDERROR.ordinal(), false);
                            }
                            return;
                        }
                        // FTPEOFSND has to be tested before the plain FTP prefix below. Otherwise
                        // the general FTP branch would swallow it and onSendFinished would never
                        // run.
                        if (notification.text.toLowerCase().startsWith("FTPEOFSND".toLowerCase()))
                        {
                            FileTransferTask transfer = MyVideoActivity.this.fileTransfer;
                            if (transfer != null)
                            {
                                transfer.onSendFinished();
                            }
                            return;
                        }
                        // Any other FTP control text is ignored here. It returns before
                        // updateBadges, like every branch after the voice request ones.
                        if (notification.text.toLowerCase().startsWith("FTP".toLowerCase()))
                        {
                            return;
                        }
                        if (notification.text.toLowerCase().startsWith("QUIZ".toLowerCase()))
                        {
                            // The quiz session is created on the first QUIZ command and reused for
                            // all later ones. The follow attempt below therefore runs at most once
                            // per session.
                            if (MyVideoActivity.this.chatRoom == null)
                            {
                                MyVideoActivity.this.chatRoom = new StreamSession(MyVideoActivity.this,
                                        MyVideoActivity.this.appController.channelId);
                                try
                                {
                                    // The owner is followed only when followOnQuiz is set, the
                                    // channel is not official and we do not already follow them.
                                    // Failures are ignored so the command itself is still handled.
                                    if (MyVideoActivity.this.followOnQuiz && MyVideoActivity.this.appController.channelInfo != null
                                            && !MyVideoActivity.this.appController.channelInfo.isOfficial)
                                    {
                                        UserProfile ownerProfile = ChannelApi.instance.getUserProfile(
                                                MyVideoActivity.this.appController.getChannelOwner());
                                        if (ownerProfile == null || !ownerProfile.following)
                                        {
                                            MyVideoActivity.this.appController.channelApi.follow(
                                                    MyVideoActivity.this.appController.getChannelOwner(), true, false,
                                                    MyVideoActivity.this.channelCallback);
                                        }
                                    }
                                }
                                catch (Exception ignored)
                                { }
                            }
                            MyVideoActivity.this.chatRoom.handleCommand(notification.text);
                            return;
                        }
                        if (notification.text.toLowerCase().startsWith("POLL".toLowerCase()))
                        {
                            // The poll task is created on the first POLL command. The same
                            // instance also receives onLocationReady when a location arrives.
                            if (MyVideoActivity.this.connectionTask == null)
                            {
                                MyVideoActivity.this.connectionTask = new ConnectionTask(MyVideoActivity.this,
                                        MyVideoActivity.this.appController.channelId);
                            }
                            MyVideoActivity.this.connectionTask.handleCommand(notification.text);
                            return;
                        }
                        if (notification.text.toLowerCase().startsWith("TRIBUNE_".toLowerCase()))
                        {
                            SettingsListener listener = MyVideoActivity.this.settingsListener;
                            if (listener != null)
                            {
                                ((SettingsTabFragment) listener).refresh();
                            }
                            return;
                        }
                        if (notification.text.toLowerCase().startsWith("EVENT".toLowerCase()))
                        {
                            try
                            {
                                // substring(5) drops the five characters of the EVENT prefix. The
                                // rest, trimmed, is handed to the fragment as its command.
                                String command = notification.text.substring(5).trim();
                                // The event fragment is only added while the activity is in front.
                                // An event that arrives while paused is dropped, not queued.
                                if (!MyVideoActivity.this.isPaused())
                                {
                                    FragmentTransaction transaction = MyVideoActivity.this.getSupportFragmentManager()
                                            .beginTransaction();
                                    Fragment fragment = new ChannelEventFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json_str_cmd", command);
                                    fragment.setArguments(bundle);
                                    transaction.add(R.id.root, fragment);
                                    // The back stack entry lets the back key remove the event
                                    // fragment again.
                                    transaction.addToBackStack("channel_event_fragment");
                                    transaction.commit();
                                }
                                return;
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                    else
                    {
                        MyVideoActivity.setVoiceRequest(MyVideoActivity.this, notification.sender, false);
                        MyVideoActivity.updateVoiceRequests(MyVideoActivity.this);
                        UserListListener listener = MyVideoActivity.this.userListListener;
                        if (listener != null)
                        {
                            ((UserListAdapter) listener).updateLists(MyVideoActivity.this.activeUsers,
                                    MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                        }
                        if (!MyVideoActivity.this.appController.isOperator() && !MyVideoActivity.this.appController.isAdmin())
                        {
                            return;
                        }
                        // The count of cancelled voice requests never goes below 0. A cancel with
                        // no earlier request leaves it at 0.
                        MyVideoActivity.this.voiceRequestCount--;
                        if (MyVideoActivity.this.voiceRequestCount < 0)
                        {
                            MyVideoActivity.this.voiceRequestCount = 0;
                        }
                    }
                    MyVideoActivity.this.updateBadges();
                }
            }

            @Override
            public void onFileData(DataPacket packet)
            {
                FileTransferTask transfer = MyVideoActivity.this.fileTransfer;
                if (transfer != null)
                {
                    FileTransfer.Sender sender = transfer.sender;
                    if (sender != null)
                    {
                        byte[] data = packet.data;
                        int length = packet.length;
                        // The packet is released only after sendChunk returns, so its buffer stays
                        // valid for the whole send.
                        FileTransfer.sendChunk(sender.owner, sender.handle, data, length);
                        packet.release();
                    }
                }
            }

            @Override
            public void onKicked(String channel, String reason)
            {
                // Putting null removes the stored password. A later reconnect then does not rejoin
                // the channel we were kicked from.
                SharedPreferences.Editor editor = MyVideoActivity.this.getSharedPreferences("MyIPTVPrefsFile", 0).edit();
                editor.putString("last_password", null);
                editor.apply();
                Toast.makeText(MyVideoActivity.this, R.string.action_kicked, Toast.LENGTH_LONG).show();
                if (AppController.DEBUG)
                {
                    Log.d("CHANNELBUGLOG", "MyVideoActivity: onKicked -> finish");
                }
                MyVideoActivity.this.appController.exitReason = AppController.ExitReason.EXIT_TRANSMISSION;
                MyVideoActivity.this.finish();
            }

            @Override
            public void onUnreadCount(String channel, int count, long lastId)
            {
                // Unread counts for other channels are ignored.
                if (!channel.equalsIgnoreCase(MyVideoActivity.this.appController.channelId))
                {
                    return;
                }
                ChatHandler handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    ((RoomFragment) handler).setUnreadCount(count, lastId);
                }
            }

            @Override
            public void onMasRequestCompleted(ChannelNotification notification)
            {
                // The notification is processed generally before the desktop registration case is
                // handled.
                MyVideoActivity.this.processNotification(notification);
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onMASRequestCompleted: ");
                }
                if (notification.type == ChannelNotification.Type.NOTIFICATION_REG_DESKTOP)
                {
                    String username = notification.username;
                    String password = notification.password;
                    if (AppController.DEBUG)
                    {
                        Log.d("MyVideoActivity", "onMASRequestCompleted: username: " + username);
                    }
                    MyVideoActivity.this.hideProgressDialog();
                    MyVideoActivity.this.currentDialog = new AlertDialog.Builder(MyVideoActivity.this).setTitle("Habilitar desktop")
                            .setMessage("Utilize as credenciais abaixo para efetuar login no desktop:\n\nUsu\u00e1rio: "
                            + username + "\nSenha: " + password)
                            .setPositiveButton("Sim, gostaria", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    dialogInterface.cancel();
                                }
                            }).create();
                    // The credentials dialog is not shown once the activity is finishing.
                    if (!MyVideoActivity.this.isFinishing())
                    {
                        MyVideoActivity.this.currentDialog.show();
                    }
                }
            }

            @Override
            public void onMessageStatus(ChatMessage message)
            {
                PrivateChatFragment fragment;
                if (!message.outgoing && message.messageId != 0L && (fragment = MyVideoActivity.this.privateChatFragment) != null)
                {
                    fragment.reloadMessages();
                }
                else if (message.outgoing && message.target.equalsIgnoreCase(MyVideoActivity.this.appController.channelId))
                {
                    ChatHandler handler = MyVideoActivity.this.chatHandler;
                    if (handler != null)
                    {
                        ((RoomFragment) handler).refreshMessages();
                    }
                }
                // The missing dialog only appears when an earlier callback already marked the
                // message. A message that is not downloaded is flagged after this check, so the
                // dialog shows on the next status update.
                if (message.missing)
                {
                    // The title defaults to the generic file text when the media type matches none
                    // of image, video or file.
                    int title = R.string.file_missing_dialog_title;
                    if (message.mediaType == ChannelNotification.MediaType.NOTIFICATION_MEDIA_TYPE_IMAGE.ordinal())
                    {
                        title = R.string.image_missing_dialog_title;
                    }
                    else if (message.mediaType == ChannelNotification.MediaType.NOTIFICATION_MEDIA_TYPE_VIDEO.ordinal())
                    {
                        title = R.string.video_missing_dialog_title;
                    }
                    else if (message.mediaType == ChannelNotification.MediaType.NOTIFICATION_MEDIA_TYPE_FILE.ordinal())
                    {
                        title = R.string.document_missing_dialog_title;
                    }
                    new AlertDialog.Builder(MyVideoActivity.this).setTitle(title)
                            .setMessage(R.string.file_missing_dialog_text)
                            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                }
                if (!message.downloaded)
                {
                    message.missing = true;
                }
            }

            @Override
            public void onLinkPreview(String messageId, String url, String title, String image)
            {
                // An open private chat takes the preview. Otherwise it goes to the room chat.
                BaseChatFragment fragment = MyVideoActivity.this.privateChatFragment;
                if (fragment != null)
                {
                    fragment.showLinkPreview(messageId, url, title, image);
                }
                else
                {
                    ChatHandler handler = MyVideoActivity.this.chatHandler;
                    if (handler != null)
                    {
                        ((BaseChatFragment) handler).showLinkPreview(messageId, url, title, image);
                    }
                }
            }

            @Override
            public void onMessageStatusChanged(long messageId, ChannelNotification.Status status, boolean sent)
            {
                PrivateChatFragment fragment = MyVideoActivity.this.privateChatFragment;
                if (fragment != null)
                {
                    fragment.updateMessageStatus(Long.valueOf(messageId), status.ordinal(), sent);
                }
            }

            @Override
            public void onBanner(Banner banner)
            {
                if (banner.getScope() != null && banner.getScope() == Banner.Scope.Channel && banner.getTarget() != null
                        && banner.getTarget().equalsIgnoreCase(MyVideoActivity.this.appController.channelId))
                {
                    View view = MyVideoActivity.this.bannerView;
                    if (view != null)
                    {
                        // A channel banner is set up at most once per activity. Later banners are
                        // ignored once one was shown.
                        if (MyVideoActivity.this.bannerShown)
                        {
                            return;
                        }
                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View clicked)
                            {
                                Intent intent;
                                // Message actions mark the target read and notified and open the
                                // private message screen. Link actions open the web view. Any
                                // other action type does nothing.
                                if (banner.action.getType() == Banner.ActionType.message)
                                {
                                    ChannelApi.instance.setRead(banner.action.target, true);
                                    ChannelApi.instance.setNotified(banner.action.target, true);
                                    intent = new Intent(MyVideoActivity.this, MyPrivateMessageActivity.class);
                                    intent.putExtra("EXTRA_TARGET_USER", banner.action.target);
                                    intent.putExtra("EXTRA_IS_GROUP", false);
                                    intent.putExtra("EXTRA_SEND_MESSAGE", banner.action.value);
                                }
                                else
                                {
                                    if (banner.action.getType() != Banner.ActionType.link)
                                    {
                                        return;
                                    }
                                    intent = new Intent(MyVideoActivity.this, MyWebViewActivity.class);
                                    intent.putExtra("HREF", banner.action.value);
                                    intent.putExtra("ENABLE_CHAT", false);
                                    intent.putExtra("ENABLE_INVITE", false);
                                    intent.putExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", true);
                                }
                                MyVideoActivity.this.startActivity(intent);
                                // Leaving for the banner target marks this activity inactive.
                                MyVideoActivity.this.appController.setActive(false);
                            }
                        });
                        TextView bannerText = MyVideoActivity.this.linkBannerText;
                        if (bannerText != null)
                        {
                            String title = banner.title;
                            if (title != null)
                            {
                                bannerText.setText(title);
                            }
                        }
                        // The banner is made visible right away only on the chat tab. It is still
                        // marked as shown when another tab is selected.
                        if (MyVideoActivity.this.isTabSelected(Section.CHAT))
                        {
                            MyVideoActivity.this.bannerView.setVisibility(View.VISIBLE);
                        }
                        MyVideoActivity.this.bannerShown = true;
                    }
                }
            }

            @Override
            public void onHistoryRange(long first, long last)
            {
                ChatHandler handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    ((RoomFragment) handler).updateHistoryRange(first, last);
                }
            }

            @Override
            public void onAuthenticating()
            {
                MyVideoActivity.this.connectingOverlay.setVisibility(View.VISIBLE);
                MyVideoActivity.this.connectingText.setText(R.string.authenticating);
            }

            @Override
            public void onCountdown(int millis)
            {
                // Integer division truncates, so 2500 ms shows as 2 seconds.
                MyVideoActivity.this.countdownSeconds = millis / 1000;
                MyVideoActivity.this.countdownView.setVisibility(View.VISIBLE);
                long duration = millis;
                MyVideoActivity.updateCountdown(MyVideoActivity.this, duration);
                // Only one countdown runs at a time. A new countdown cancels the previous timer,
                // then ticks every 1000 ms.
                CountDownTimer timer = MyVideoActivity.this.countDownTimer;
                if (timer != null)
                {
                    timer.cancel();
                }
                MyVideoActivity.this.countDownTimer = new CountDownTimer(duration, 1000L)
                {
                    @Override
                    public void onFinish()
                    {
                        MyVideoActivity.this.countdownView.setText("");
                        MyVideoActivity.this.countdownView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onTick(long remaining)
                    {
                        MyVideoActivity.updateCountdown(MyVideoActivity.this, remaining);
                    }
                };
                MyVideoActivity.this.countDownTimer.cancel();
                MyVideoActivity.this.countDownTimer.start();
            }

            @Override
            public void onTxStateChange(boolean enabled, boolean mediaVoice)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onTxStateChange - txEnabled: " + enabled + " - mediaVoice: " + mediaVoice);
                }
                if (enabled)
                {
                    MyVideoActivity.this.tintButton(MyVideoActivity.this.btnTransmit, true);
                    MyVideoActivity.this.btnTransmit.setVisibility(View.VISIBLE);
                    MyVideoActivity.this.txEnabled = true;
                    MyVideoActivity.this.enableTxUi();
                }
                else
                {
                    MyVideoActivity.this.tintButton(MyVideoActivity.this.btnTransmit, false);
                    MyVideoActivity.this.txEnabled = false;
                    // Turning transmit off also ends any collaboration state.
                    MyVideoActivity.this.colabActive = false;
                    MyVideoActivity.this.updateTxUi();
                    AppController controller = MyVideoActivity.this.appController;
                    // With transmit off, the transmit button stays visible only if the channel
                    // allows transmission or we are admin.
                    if (!controller.channelInfo.txAllowed && !controller.isAdmin())
                    {
                        MyVideoActivity.this.btnTransmit.setVisibility(View.GONE);
                    }
                    else
                    {
                        MyVideoActivity.this.btnTransmit.setVisibility(View.VISIBLE);
                    }
                }
                MyVideoActivity.this.appController.refreshState();
                MyVideoActivity.updateTxControls(MyVideoActivity.this);
            }

            @Override
            public void onUserJoin(String nick)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onUserJoin");
                }
                // Joins and leaves are only applied while the channel is active.
                if (MyVideoActivity.this.appController.channelInfo.isActive())
                {
                    ChannelUser user = new ChannelUser(nick);
                    user.isVerified = ChannelApi.instance.isVerified(user.nick);
                    user.avatar = ChannelApi.instance.getAvatar(user.nick);
                    user.hasMessage = ChannelApi.instance.hasMessage(user.nick);
                    user.rank = ChannelApi.instance.getRank(user.nick);
                    MyVideoActivity.addToUserList(MyVideoActivity.this, user);
                    MyVideoActivity.this.onUserAdded(user);
                    synchronized (MyVideoActivity.this.joinTimes)
                    {
                        if (AppController.DEBUG)
                        {
                            Log.d("LOGDELAYEDREMOVE", "onUserJoin: " + nick);
                        }
                        // A user who rejoins is taken out of the pending leave map. Otherwise the
                        // delayed removal would drop a user who is present again.
                        if (MyVideoActivity.this.joinTimes.containsKey(nick))
                        {
                            MyVideoActivity.this.joinTimes.remove(nick);
                        }
                    }
                }
            }

            @Override
            public void onUserLeave(String nick, ChannelNotification.LeftReason reason)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onUserLeave");
                }
                if (MyVideoActivity.this.appController.channelInfo.isActive())
                {
                    // An ordinary part outside conference mode only records the time the user
                    // left. The user stays in allUsers for now. Kick, kill, quit and any leave in
                    // conference mode remove the user at once.
                    if (!MyVideoActivity.this.appController.config.conferenceMode
                            && reason != ChannelNotification.LeftReason.CHANNEL_LEFT_REASON_KICK
                            && reason != ChannelNotification.LeftReason.CHANNEL_LEFT_REASON_KILL
                            && reason != ChannelNotification.LeftReason.CHANNEL_LEFT_REASON_QUIT)
                    {
                        synchronized (MyVideoActivity.this.joinTimes)
                        {
                            if (AppController.DEBUG && AppController.DEBUG)
                            {
                                Log.d("LOGDELAYEDREMOVE", "onUserLeave: " + nick);
                            }
                            MyVideoActivity.this.joinTimes.put(nick, System.currentTimeMillis());
                        }
                    }
                    else
                    {
                        MyVideoActivity.this.removeUser(nick, MyVideoActivity.this.allUsers);
                        MyVideoActivity.this.sortUsers();
                        UserListListener listener = MyVideoActivity.this.userListListener;
                        if (listener != null)
                        {
                            ((UserListAdapter) listener).updateLists(MyVideoActivity.this.activeUsers,
                                    MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                        }
                    }
                    // Whatever the reason, the user leaves the active and favorite lists
                    // immediately. Only allUsers can keep a departed user for a while.
                    MyVideoActivity.this.removeUser(nick, MyVideoActivity.this.activeUsers);
                    MyVideoActivity.this.removeUser(nick, MyVideoActivity.this.favoriteChannels);
                    MyVideoActivity.updateVoiceRequests(MyVideoActivity.this);
                    Collections.sort(MyVideoActivity.this.activeUsers, new UserSortComparator(MyVideoActivity.this));
                    UserListListener listener = MyVideoActivity.this.userListListener;
                    if (listener != null)
                    {
                        ((UserListAdapter) listener).updateLists(MyVideoActivity.this.activeUsers,
                                MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                    }
                }
            }

            @Override
            public void onHistoryProgress(long first, long last)
            {
                ChatHandler handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    ((RoomFragment) handler).updateHistoryProgress(first, last);
                }
            }

            @Override
            public void onConnected(long sessionId)
            {
                super.onConnected(sessionId);
                MyVideoActivity.this.connectingOverlay.setVisibility(View.GONE);
                // A join is only attempted when a channel id is known. autoStart applies even
                // without one.
                if (MyVideoActivity.this.appController.channelId != null)
                {
                    String password = MyVideoActivity.this.getSharedPreferences("MyIPTVPrefsFile", 0)
                            .getString("last_password", null);
                    // The literal string "null" is treated like a missing password. Order of
                    // preference: stored last_password, then the controller's saved password, then
                    // an empty password.
                    if (password != null && !password.equalsIgnoreCase("null"))
                    {
                        AppController controller = MyVideoActivity.this.appController;
                        controller.joinChannel(controller.channelId, password);
                        MyVideoActivity.this.appController.setPassword(password);
                    }
                    else if (MyVideoActivity.this.appController.getSavedPassword() != null)
                    {
                        AppController controller = MyVideoActivity.this.appController;
                        controller.joinChannel(controller.channelId, controller.getSavedPassword());
                    }
                    else
                    {
                        AppController controller = MyVideoActivity.this.appController;
                        controller.joinChannel(controller.channelId, "");
                    }
                }
                if (MyVideoActivity.this.autoStart)
                {
                    MyVideoActivity.this.appController.setAutoPlay(true);
                    MyVideoActivity.this.appController.setActive(true);
                }
                SettingsListener listener = MyVideoActivity.this.settingsListener;
                if (listener != null)
                {
                    ((SettingsTabFragment) listener).refresh();
                }
            }

            @Override
            public void onStreamState(boolean active, boolean audioOnly, String nick)
            {
                MyVideoActivity.this.setStreamState(active, audioOnly, nick, true);
                try
                {
                    // Any media controller is dismissed on a stream state change. Errors from
                    // dismissing are ignored.
                    if (MyVideoActivity.this.mediaController != null)
                    {
                        MyVideoActivity.this.mediaController.dismiss();
                    }
                }
                catch (Exception ignored)
                { }
            }

            @Override
            public void onFileTransferRequest(int type, String name, String path, String message, boolean cancelled,
                    String user, int progress)
            {
                // The request is kept in fields because the storage permission request finishes
                // later.
                MyVideoActivity.this.fileTransferType = type;
                MyVideoActivity.this.fileTransferName = name;
                MyVideoActivity.this.fileTransferPath = path;
                MyVideoActivity.this.fileTransferMessage = message;
                MyVideoActivity.this.fileTransferCancelled = cancelled;
                MyVideoActivity.this.fileTransferUser = user;
                MyVideoActivity.this.fileTransferProgress = progress;
                int sdkVersion = Build.VERSION.SDK_INT;
                MyVideoActivity.this.checkPermissions(MyVideoActivity.this.storagePermissionCallback,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"});
            }

            @Override
            public void onStreamInfo(StreamInfo info)
            {
                List<Object> listeners = MyVideoActivity.this.fragmentListeners;
                if (listeners != null && !listeners.isEmpty())
                {
                    for (Object fragment : MyVideoActivity.this.fragmentListeners)
                    {
                        if (fragment != null)
                        {
                            ((ChatFragment) fragment).onStreamInfo(info);
                        }
                    }
                }
            }

            @Override
            public void onVoiceEnabled(boolean enabled)
            {
                // The adapter is changed and notified on the UI thread.
                MyVideoActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        UserListListener listener = MyVideoActivity.this.userListListener;
                        if (listener != null)
                        {
                            UserListAdapter userList = (UserListAdapter) listener;
                            userList.voiceEnabled = enabled;
                            userList.adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onReady()
            { }

            @Override
            public void onLocationRequest()
            {
                if (MyVideoActivity.this.appController.needsLocation())
                {
                    MyVideoActivity.requestLocation(MyVideoActivity.this);
                }
            }

            @Override
            public void onUnreadMessages(int count)
            {
                MyVideoActivity.this.updateMessageCount(count);
            }

            @Override
            public void onMessagesRead(boolean read)
            {
                // Any read event resets the unread count to 0, whatever the flag.
                MyVideoActivity.this.updateMessageCount(0);
            }

            @Override
            public void onProfileChanged()
            {
                MyVideoActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The profile is looked up by the configured id, and its name is shown in
                        // the toast.
                        ProfileCatalog.Profile profile = MyVideoActivity.this.appController.profiles.getCatalog()
                                .find(MyVideoActivity.this.appController.config.profileId);
                        MyVideoActivity.this.applyProfile(profile, false);
                        SettingsListener listener = MyVideoActivity.this.settingsListener;
                        if (listener != null)
                        {
                            ((SettingsTabFragment) listener).refresh();
                        }
                        Toast.makeText(MyVideoActivity.this, String.format(Locale.ENGLISH, "Perfil alterado: %s", profile.name),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onSessionExpired()
            {
                MyVideoActivity.this.handleSessionExpired();
            }

            @Override
            public void onConnectionError()
            {
                // Connection errors while paused are not shown.
                if (MyVideoActivity.this.isPaused())
                {
                    return;
                }
                MyVideoActivity.this.showConnectionError();
            }

            @Override
            public void onReconnect()
            {
                MyVideoActivity.handleReconnect(MyVideoActivity.this);
            }

            @Override
            public void onRejoin()
            {
                MyVideoActivity.handleRejoin(MyVideoActivity.this);
            }
        };
    }

    @Override
    public boolean isChannelMode()
    {
        return channelMode;
    }

    public interface BannerHolder
    {
    }

    public interface ConferenceListener
    {
    }

    public interface UserListListener
    {
    }

    /**
     * Receives a user list, used for passive users and the next users.
     */
    public interface ChannelsListener
    {
        void onChannelsLoaded(List<ChannelUser> users);
    }

    /**
     * The media controller this screen can close when a stream state changes.
     */
    public interface MediaCallback
    {
        void dismiss();

        boolean isActive();
    }

    public interface SettingsListener
    {
    }

    /**
     * Builds one page per tab, using the section stored in the tab's tag at the same position.
     */
    public class ChannelPagerAdapter extends b.j.a.q
    {
        /**
         * Always three pages, whatever the number of tabs.
         */
        public int pageCount = 3;

        public ChannelPagerAdapter(b.j.a.j_2 fragmentManager)
        {
            super(fragmentManager);
            // Tabs are loaded and initialized before any page is requested.
            MyVideoActivity.this.appController.config.loadTabs();
            MyVideoActivity.this.appController.config.initTabs();
        }

        @Override
        public Fragment a(int i)
        {
            TabLayout.Tab tab = MyVideoActivity.this.tabLayout.getTabAt(i);
            switch (Section.fromObject(tab.getTag()))
            {
                case CHAT:
                    // A tab index of 0 or more selects the channel room page instead of the plain
                    // room.
                    if (AppController.instance.config.tabIndex >= 0)
                    {
                        return new ChannelRoomFragment();
                    }
                    else
                    {
                        return new RoomFragment();
                    }
                case CONFERENCE: return new UserListAdapter();
                case SETTINGS: return new SettingsTabFragment();
                case EXTRA: return ChannelUserFragmentFactory.create(MyVideoActivity.this.appController.config.getSelectedProfileId(), true);
                case ROOM: return new SettingsFragment();
            }
            // Tags with no matching section get an empty fragment.
            return new Fragment();
        }

        @Override
        public int a()
        {
            return pageCount;
        }
    }

    /**
     * Pairs a slot with the section shown there.
     */
    public class TabEntry
    {
        public int slot;
        public Section mode;

        public TabEntry(int slot, Section mode)
        {
            this.slot = slot;
            this.mode = mode;
        }
    }

    public enum Section
    {
        UNKNOWN,
        CHAT,
        CONFERENCE,
        SETTINGS,
        EXTRA,
        ROOM;

        /**
         * A missing tag maps to UNKNOWN. Any tag that is not a Section throws ClassCastException.
         */
        public static Section fromObject(Object object)
        {
            if (object == null)
            {
                return UNKNOWN;
            }
            return (Section) object;
        }
    }

    public enum TxMode
    {
        NONE,
        CAMERA,
        SCREEN,
        SCREEN_CAMERA
    }
}
