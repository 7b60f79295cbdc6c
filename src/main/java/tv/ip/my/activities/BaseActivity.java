/*
 * Shared lifecycle base for the app's screens, tying each activity to the ChatController
 * singleton. onCreate takes the controller, builds this screen's listener, may start a tutorial
 * once, and registers two result launchers. onPause schedules a delayed refresh task on the
 * controller, and the next onResume of any screen cancels it. onResume also re-adds the listener,
 * starts and binds the main service, and acts on one-shot flags left in the "MyIPTVPrefsFile"
 * preferences to open messages, notifications, a share chooser or a channel. openChannel picks the
 * target screen from the channel name, and a pair of methods show or remove a status fragment tied
 * to controller.zeroRatingPending.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.MyMainService;
import tv.ip.my.controller.RefreshTask;
import tv.ip.my.controller.HttpTransferCallback;
import tv.ip.my.chat.fragments.SponsorInfoFragment;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.Tutorial;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.DialogType;
import tv.ip.my.util.SessionStats;
import tv.ip.my.util.StateCallback;
import tv.ip.myheart.MyHeartJni;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

/**
 * Implements StateCallback so ConnectionProgress dialogs created with this activity report back
 * through onRequestStateChanged. Subclasses tune behaviour through the requiresLogin, isPersistent
 * and checkSessionOnResume flags and the empty hooks below.
 */
public abstract class BaseActivity extends AppCompatActivity implements StateCallback {

    public static final int DEFAULT_STATE = 0;
    public String sharedMime;
    /**
     * The shared payload is copied here from preferences in onResume, so it is still held after
     * those preference keys are removed.
     */
    public Set sharedUris;
    public String sharedText;
    public String sharedUri;
    public ChatController controller;
    /**
     * Holds the invalid-invite dialog shown by onResume.
     */
    public AlertDialog currentDialog;
    /**
     * At most one progress dialog is kept here; dismissDialog cancels it and clears the field
     * before showMasRequestDialog stores a new one.
     */
    public ConnectionProgress dialogController;

    /**
     * Delay before the refresh task scheduled in onPause runs. onCreate resets it to 5000 ms and
     * raises it to 1000*60*5 = 300000 ms when the call state matches 5.
     */
    public long timeoutMillis = 5000;
    /**
     * Set by showNetworkFragment. removeCurrentFragment removes that fragment but leaves this
     * reference set.
     */
    public SponsorInfoFragment currentFragment = null;

    public final ArrayList actionList = new ArrayList<>();
    public final androidx.appcompat.app.AppBroadcastReceiver pendingTask = new androidx.appcompat.app.AppBroadcastReceiver(3, this);
    /**
     * When true, onCreate finishes the screen if the controller cannot start streaming, and
     * onResume starts the service only if it can.
     */
    public boolean requiresLogin = true;
    /**
     * Makes handleLogout act only once per activity instance.
     */
    public boolean logoutStarted = false;
    public int pendingState = 0;
    /**
     * True only from the end of onResume to the start of onPause; isVisibleToUser depends on it.
     */
    public boolean isResumed = false;
    public ActivityResultLauncher userListLauncher;
    public ActivityResultLauncher activityLauncher;
    public boolean checkSessionOnResume = true;
    /**
     * Persistent screens keep their listener from the first resume until onDestroy. Other screens
     * add it in each onResume and remove it in each onPause.
     */
    public boolean isPersistent = false;
    public boolean listenerAdded = false;
    public ClientListener controllerListener;

    /**
     * Empty hooks that subclasses may override; the base class does nothing in them.
     */
    public void onLoggedOut() {
    }

    public void onReady() {
    }

    public void onRefresh() {
    }

    public void onEventReceived(MyActivityListener event) {
    }

    /**
     * Acts only on events whose type ordinal is 20, and only the first time. The session is
     * stopped before it is cleared, and external tokens are dropped. The main activity is started
     * and analytics flushed before this screen finishes.
     */
    public final void handleLogout(ChatMessage event) {
        if (event.type.ordinal() != 20 || logoutStarted) {
            return;
        }

        logoutStarted = true;
        controller.stopSession();
        controller.clearSession();
        controller.settings.externalTokens.clear();
        // the unregistered device's user is no longer the active one: no polling, the start goes to sign-up
        controller.settings.userInfo.setActive(false, true);
        controller.startMainActivity(this, null);
        controller.analytics.forceFlush(null);
        finish();
    }

    /**
     * Subclasses may return their own listener. The base one has kind 6, which the dispatch loop
     * in onResume passes over, because only kinds 0 and 2 are handled there.
     */
    public ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 6);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Reset on each creation, so a longer timeout from an earlier instance does not carry
        // over.
        timeoutMillis = 5000;

        // Every later step reads this shared instance, so it must be assigned first.
        controller = ChatController.instance;
        controllerListener = createControllerListener();

        if (androidx.compose.ui.node.IntEnum.same(controller.callState, 5)) {
            timeoutMillis = 1000 * 60 * 5;
        }
        if (Boolean.FALSE) {
            return;
        }
        // An early return here leaves the listener built but skips the tutorial check, the
        // InviteNotifier registration and the launcher registration.
        if (MyHeartJni.global_failure == 1) {
            return;
        }
        // finish() only marks the screen as finishing, so the rest of onCreate still runs.
        if (this.requiresLogin && !controller.canStartStreaming()) {
            finish();
        }
        // payload maps an activity class name to its Tutorial, and target records by cache key
        // which tutorials were already started in this process. A tutorial starts only when
        // neither target nor the stored preference under the same key marks it as shown.
        // TutorialActivity is excluded so it never launches itself.
        HttpTransferCallback tutorials = controller.tutorialHolder;
        if (!(this instanceof TutorialActivity)) {
            String name = getClass().getName();
            if (((Map)tutorials.payload).containsKey(name)) {
                Tutorial tut = (Tutorial) ((Map)tutorials.payload).get(name);
                if (tut != null) {
                    Boolean shown = (Boolean) ((Map)tutorials.target).get(tut.getCacheKey());
                    if (shown == null || !shown) {
                        if (!getSharedPreferences("MyIPTVPrefsFile", MODE_PRIVATE).getBoolean(tut.getCacheKey(), false)) {
                            Intent itp = new Intent(this, TutorialActivity.class);
                            itp.putExtra("class_name", name);
                            startActivity(itp);
                            ((Map)tutorials.target).put(tut.getCacheKey(), Boolean.TRUE);
                        }
                    }
                }
            }
        }

        // Registers this screen with InviteNotifier until onDestroy removes it. A nonzero pending
        // message is shown again here with a null context.
        InviteNotifier.activities.put(this, this);
        int pendingMessage = InviteNotifier.pendingMessage;
        if (pendingMessage != 0) {
            InviteNotifier.show((Context) null, pendingMessage, InviteNotifier.pendingMode, InviteNotifier.pendingInvite);
        }
        (new Handler(Looper.getMainLooper())).post(new androidx.activity.PostedRunnable(24, this));

        // Both launchers must be registered during creation, before the activity is started.
        // userListLauncher serves the share chooser and activityLauncher serves openChannel; the
        // second ActivityResultHandler argument (0 or 1) tells them apart.
        this.userListLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 0));

        this.activityLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultHandler(this, 1));
    }

    @Override
    public void onDestroy() {
        // Persistent screens drop their listener only here; non-persistent ones already did so in
        // onPause.
        super.onDestroy();
        if (isPersistent) {
            controller.removeListener(controllerListener);
        }
        InviteNotifier.activities.remove(this);
    }

    @Override
    public void onPause() {
        // Cleared first, so isVisibleToUser turns false before the pause work below runs.
        isResumed = false;
        super.onPause();

        // Schedules a one-shot RefreshTask after timeoutMillis, 5000 ms by default. When one
        // screen pauses and another resumes, the resume cancels it, so it fires only if no screen
        // comes to the front within the delay.
        controller.pollTimer = new Timer();
        controller.pollTask = new RefreshTask(controller);
        controller.pollTimer.schedule(controller.pollTask, timeoutMillis);
        if (!isPersistent) {
            controller.removeListener(controllerListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels the task and timer stored by the last onPause, so the delayed refresh does not
        // run while a screen is in front.
        TimerTask pendingTimerTask = controller.pollTask;
        if (pendingTimerTask != null) {
            pendingTimerTask.cancel();
        }
        Timer pendingTimer = controller.pollTimer;
        if (pendingTimer != null) {
            pendingTimer.cancel();
        }
        // Runs once per return while a call is in progress, and the flag is cleared at the end of
        // this block.
        if (controller.callInProgress) {
            // Back in the foreground: notify the registered listeners and account the paused time
            controller.mainHandler.removeCallbacks(controller.pauseRunnable);
            // Iterates under the list's lock. Every registered listener is cast to
            // CallbackDispatcher. Kind 0 only checks its host. Kind 2 refreshes the call screen's
            // state if it is still alive, and schedules a UI refresh unless the call is paused.
            synchronized (controller.listeners) {
                if (!controller.listeners.isEmpty()) {
                    for (ClientListener listener : (List<ClientListener>) controller.listeners) {
                        if (listener != null) {
                            CallbackDispatcher dispatcher = (CallbackDispatcher) listener;
                            int kind = dispatcher.kind;
                            Object target = dispatcher.target;
                            switch (kind) {
                                case 0:
                                    ((HostActivity) target).isActivityGone();
                                    break;
                                case 2:
                                    CallActivity callActivity = (CallActivity) target;
                                    if (callActivity.isActivityGone()) {
                                        break;
                                    }
                                    CallActivity.refreshCallState(callActivity);
                                    if (!callActivity.controller.callPaused) {
                                        CallActivity.scheduleUiRefresh(callActivity);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
            try {
                // Adds the paused time: with pausedAt 10000 and now 13500, 3500 ms is added.
                // pausedAt is then zeroed, so a second resume adds nothing. A failure here is
                // swallowed, so callInProgress is still cleared.
                SessionStats stats = controller.getSessionStats();
                long elapsed = stats.pausedAt > 0L ? System.currentTimeMillis() - stats.pausedAt : 0L;
                stats.pausedDuration += elapsed;
                stats.pausedAt = 0L;
            } catch (Exception e) {
            }
            controller.callInProgress = false;
        }
        // Set before the preference checks, so their comparisons of controller.activity's class
        // test this very screen.
        controller.activity = this;

        // The service is started in the foreground on API 26 and later and plainly below that,
        // then bound through controller.serviceConnection with BIND_AUTO_CREATE.
        if (this.requiresLogin && controller.canStartStreaming()) {
            Application application = controller.application;
            Intent serviceIntent = new Intent(application, MyMainService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                application.startForegroundService(serviceIntent);
            } else {
                application.startService(serviceIntent);
            }
            application.bindService(serviceIntent, controller.serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // A persistent screen adds its listener only on its first resume; a non-persistent screen
        // adds it on every resume, matching the removal in onPause.
        if (!listenerAdded) {
            if (isPersistent) {
                controller.addListener(controllerListener);
            }
            listenerAdded = true;
        }
        if (!isPersistent) {
            controller.addListener(controllerListener);
        }

        // Starts a call on each resume unless the user is premium or a moderator, or the subclass
        // turned checkSessionOnResume off.
        if (checkSessionOnResume && !controller.isPremium() && !controller.isModerator()) {
            controller.startCall();
        }
        controller.getClass();
        controller.getClass();
        // Each preference flag below is removed once handled, so it triggers only once.
        SharedPreferences prefs = getSharedPreferences("MyIPTVPrefsFile", MODE_PRIVATE);

        // In restricted mode this branch is skipped and the key stays stored. Otherwise, if this
        // screen is one of the five message or profile screens, it finishes before the private
        // chat with the target user opens. The key is removed even when streaming is not allowed,
        // and conversation tab 2 is selected.
        String privateTarget = prefs.getString("open_privmsg", null);
        if (privateTarget != null && !privateTarget.isEmpty() && !controller.settings.isRestrictedMode()) {
            if (controller.activity != null && (controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyPrivateMessageActivity.class.getCanonicalName())
                    || controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyConversationListActivity.class.getCanonicalName())
                    || controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyGroupProfileActivity.class.getCanonicalName())
                    || controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyProfileActivity.class.getCanonicalName())
                    || controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyNotificationListActivity.class.getCanonicalName()))) {
                finish();
            }
            Intent itp = new Intent(this, MyPrivateMessageActivity.class);
            itp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            itp.putExtra("EXTRA_TARGET_USER", privateTarget);
            if (controller.canStartStreaming()) {
                startActivity(itp);
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("open_privmsg");
            editor.apply();
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_TAB", 2);
            EventBus.post("SET_CONVERSATION_TAB", bundle);
        }

        // Same screen check as above; tab 2 is posted only when streaming is allowed, but the flag
        // is cleared either way.
        boolean openConversations = prefs.getBoolean("open_conversations", false);
        if (openConversations && !controller.settings.isRestrictedMode()) {
            if (controller.activity != null && (controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyPrivateMessageActivity.class.getCanonicalName())
                    || controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyConversationListActivity.class.getCanonicalName())
                    || controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyGroupProfileActivity.class.getCanonicalName())
                    || controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyProfileActivity.class.getCanonicalName())
                    || controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyNotificationListActivity.class.getCanonicalName()))){
                finish();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("open_conversations");
            editor.apply();
            Bundle bundle = new Bundle();
            bundle.putInt("EXTRA_TAB", 2);
            if (controller.canStartStreaming()) {
                EventBus.post("SET_CONVERSATION_TAB", bundle);
            }
        }
        // Both notification flags open MyNotificationListActivity, finishing this screen first if
        // it already is that list; restricted mode does not block them.
        if (prefs.getBoolean("open_friends_notificationss", false)) {
            if (controller.activity != null && controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyNotificationListActivity.class.getCanonicalName())){
                finish();
            }
            Intent itp = new Intent(this, MyNotificationListActivity.class);
            itp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (controller.canStartStreaming()) {
                startActivity(itp);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("open_friends_notificationss");
            editor.apply();
        }
        if (prefs.getBoolean("open_notifications", false)) {
            if (controller.activity != null && controller.activity.getClass().getCanonicalName().equalsIgnoreCase(MyNotificationListActivity.class.getCanonicalName())){
                finish();
            }
            Intent itp = new Intent(this, MyNotificationListActivity.class);
            itp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (controller.canStartStreaming()) {
                startActivity(itp);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("open_notifications");
            editor.apply();
        }

        // The mime type is not part of the emptiness test: only when text, single URI and URI set
        // are all null does the failure toast show. Otherwise the user list is opened as a chooser
        // through userListLauncher. All share keys are removed even when streaming is not allowed,
        // so such a share is dropped.
        boolean actionSend = prefs.getBoolean("action_send", false);
        if (actionSend) {
            if (controller.canStartStreaming()) {
                sharedMime = prefs.getString("mime", null);
                sharedText = prefs.getString("shared_text", null);
                sharedUri = prefs.getString("shared_uri", null);
                sharedUris = prefs.getStringSet("shared_uris", null);
                if (sharedText == null && sharedUri == null && sharedUris == null) {
                    Toast.makeText(this, "O compartilhamento falhou!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent action_chose = new Intent(this, MyUserListActivity.class);
                    action_chose.putExtra("EXTRA_TYPE", 5);
                    action_chose.putExtra("ACTION_CHOSE", true);
                    userListLauncher.launch(action_chose);
                }
            }
            SharedPreferences.Editor editor = prefs.edit();

            editor.remove("action_send");
            editor.remove("mime");
            editor.remove("shared_text");
            editor.remove("shared_uri");
            editor.remove("shared_uris");
            editor.apply();
        }

        boolean invalidInvite = prefs.getBoolean("invalid_group_invite", false);
        // The flag is removed before the dialog shows, so a later resume does not show it again.
        if (invalidInvite) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("invalid_group_invite");
            editor.apply();
            currentDialog = (new AlertDialog.Builder(this))
                    .setMessage(R.string.invalid_group_token)
                    .setPositiveButton(R.string.close, (new DialogClickListener3(this, 2)))
                    .show();
        }

        boolean openRoom = prefs.getBoolean("open_room", false);
        if (openRoom) {
            controller.settings.getClass();
        }
        // Reopens the controller's current channel when streaming is allowed and the call state is
        // neither 5 nor 6, then selects conversation tab 0.
        String channel = controller.username;
        if (channel != null && controller.canStartStreaming()){
            int callState = controller.callState;
            if (callState != 5 && callState != 6){
                openChannel(channel, null);
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_TAB", 0);
                EventBus.post("SET_CONVERSATION_TAB", bundle);
            }
        }
        // While a zero-rating answer waits, the status fragment is shown with its current flags.
        // Otherwise any fragment left from before is removed.
        if (controller.zeroRatingPending) {
            showNetworkFragment(controller.sponsored, controller.trustedNetwork, controller.onWifi, controller.operatorName, false);
        } else {
            removeCurrentFragment(false);
        }
        // Set last, so isVisibleToUser stays false while the routing above runs.
        isResumed = true;
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestStateChanged(ConnectionProgress dialog, boolean isStop) {
        if ((DialogType) dialog.state == DialogType.DIALOG_TYPE_CONNECTING && isStop) {
            Toast.makeText(this, "Falha ao conectar no " + controller.settings.serverHost, Toast.LENGTH_LONG).show();
        }
        if ((DialogType) dialog.state == DialogType.DIALOG_TYPE_AUTHENTICATING && isStop) {
            Toast.makeText(this, "Falha ao autenticar no " + controller.settings.serverHost, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the default denied message and shows the rationale dialog.
     */
    public final void requestPermissionsDefault(PermissionListener listener, String... permissions) {
        requestPermissions(listener, null, true, permissions);
    }

    public final void requestPermissions(PermissionListener listener, String deniedMsg, boolean rationale, String... permissions) {
        Arrays.toString(permissions);
        // A null or empty denied message falls back to the permission_denied resource.
        String defaultMsg = getResources().getString(R.string.permission_denied);
        if (deniedMsg == null || deniedMsg.isEmpty()) {
            deniedMsg = defaultMsg;
        }

        (new Permission(this))
                .setPermissionListener(listener)
                .setPermissions(permissions)
                .setGotoSettingButton(true)
                .setDeniedMessage(deniedMsg)
                .setRationaleConfirmText(getResources().getString(R.string.permission_confirm_button_text))
                .setDeniedCloseButtonText(getResources().getString(R.string.permission_close_button_text))
                .setSettingMsgButton(getResources().getString(R.string.permission_setting_button_text))
                .setActivityClass(PermissionActivity.class)
                .setShowRationaleDialog(rationale)
                .check();
    }

    /**
     * Does nothing for a null or empty channel, or when streaming is not allowed. A name ending in
     * "-c" opens CallActivity. A name passing isSuffixLmn opens ChatRoomActivity when the call
     * state matches 5, and RoomActivity otherwise. Any other name opens ChannelActivity, so
     * "abc-c" goes to the call screen.
     */
    public final void openChannel(String channel, Bundle extras) {
        if (channel != null && !channel.isEmpty()) {
            if (controller.canStartStreaming()) {
                try {
                    if (false) {
                        throw new ClassNotFoundException();
                    }
                    controller.settings.getClass();
                    Intent intent = null;
                    if (channel.endsWith("-c")) {
                        intent = new Intent(this, CallActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    } else {
                        controller.getClass();
                        boolean isSuffixMN = ChatController.isSuffixLmn(channel);
                        if (isSuffixMN){
                            if (androidx.compose.ui.node.IntEnum.same(controller.callState, 5)) {
                                intent = new Intent(this, ChatRoomActivity.class);
                            } else {
                                if (extras != null){
                                    extras.getBoolean("IGNORE_FEATURES_SCREEN", false);
                                }
                                okhttp3.internal.platform.PlatformUtil.hasNestedRoom();
                                controller.getClass();
                                boolean isSuffixN = ChatController.isSuffixN(channel);
                                if (isSuffixN) {
                                    intent = new Intent(this, RoomActivity.class);
                                } else {
                                    controller.settings.getClass();
                                    intent = new Intent(this, RoomActivity.class);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                            intent.putExtra("EXTRA_CHANNEL", channel);
                        }
                        else {
                            intent = new Intent(this, ChannelActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    }
                    // Caller extras are copied after the defaults, so any matching keys in them
                    // overwrite the values set here.
                    intent.putExtra("EXTRA_CHANNEL_PRIVATE", controller.isSpecialUser());
                    intent.putExtra("EXTRA_CHANNEL", channel);
                    if (extras != null) {
                        intent.putExtras(extras);
                        // A template request removes IS_TEMPLATE and EXTRA_CHANNEL from the
                        // caller's bundle, hands the bundle to loadTemplate and returns without
                        // launching.
                        if (extras.getBoolean("IS_TEMPLATE", false)) {
                            extras.remove("IS_TEMPLATE");
                            extras.remove("EXTRA_CHANNEL");
                            loadTemplate(extras);
                            return;
                        }
                    }
                    // Launched through activityLauncher so the result reaches
                    // ActivityResultHandler with index 1.
                    activityLauncher.launch(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Opens a user's profile over this screen; back removes it again. */
    public void showProfile(String nick) {
        // commitAllowingStateLoss is used because commit() throws once the activity state has been
        // saved.
        if (isFinishing()) return;
        androidx.fragment.app.FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.add(android.R.id.content, tv.ip.my.chat.fragments.ProfileFragment.newInstance(nick, false), null);
        tx.addToBackStack("profile_fragment");
        tx.commitAllowingStateLoss();
    }

    public final void loadTemplate(Bundle bundle) {
        // No template code is left in the tree (the meet item that leads here is always hidden):
        // as at the other settings.getClass() lines, only the null check on settings remains.
        controller.settings.getClass();
    }

    /**
     * Clears the field, so a second call does nothing.
     */
    public final void dismissDialog() {
        if (dialogController != null) {
            dialogController.cancelProgress();
            dialogController = null;
        }
    }

    public void setFullscreen(boolean on) {
        if (on) {
            enterImmersiveMode();
        } else {
            exitImmersiveMode();
        }
    }

    /**
     * The decor stops fitting system windows, so content is laid out under the bars. The local
     * controller here is the insets controller, not the ChatController field. The hidden bars
     * reappear briefly on a swipe.
     */
    public final void enterImmersiveMode() {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        View decorView = this.getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(this.getWindow(), decorView);
        controller.hide(WindowInsetsCompat.Type.systemBars());
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }

    /**
     * Restores fitting and shows the bars; the swipe behaviour set on entry is left as it is.
     */
    public final void exitImmersiveMode() {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, true);
        View decorView = this.getWindow().getDecorView();
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(this.getWindow(), decorView);
        controller.show(WindowInsetsCompat.Type.systemBars());
    }

    /**
     * Does nothing for a null or finishing activity. The input method service comes from this
     * activity, but the window token comes from the given activity's focused view. When nothing
     * has focus, a new View built on that activity is used instead.
     */
    public final void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Started directly rather than through a launcher, so no result comes back.
     */
    public void openPrivateMessage(String user, boolean isTrue) {
        Intent intent = new Intent(this, MyPrivateMessageActivity.class);
        intent.putExtra("EXTRA_TARGET_USER", user);
        intent.putExtra("EXTRA_IS_GROUP", isTrue);
        startActivity(intent);
    }

    /**
     * Exceptions are only printed. controller.zeroRatingPending is cleared in every case, even
     * when there is no fragment or the removal fails. The animated path uses slide_in_up and
     * slide_out_up for enter and exit and no pop animations.
     */
    public final void removeCurrentFragment(boolean animated) {
        try {
            if (currentFragment != null) {
                FragmentTransaction fragmentTransaction;
                if (animated) {
                    FragmentManager supportFragmentManager = this.getSupportFragmentManager();
                    fragmentTransaction = supportFragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, 0, 0);
                    fragmentTransaction.remove(currentFragment);
                } else {
                    FragmentManager supportFragmentManager = this.getSupportFragmentManager();
                    fragmentTransaction = supportFragmentManager.beginTransaction();
                    fragmentTransaction.remove(currentFragment);
                }
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        controller.zeroRatingPending = false;
    }

    /**
     * Parameters map to differently named arguments: debug to "enabled", cache to "trustable",
     * isGuest to "isWifi", network to "operator". onResume passes sponsored, trustedNetwork,
     * onWifi and operatorName in that order. replace() on android.R.id.content also removes other
     * fragments in that container, such as one added by showProfile.
     */
    public final void showNetworkFragment(boolean debug, boolean cache, boolean isGuest, String network, boolean animated) {
        try {
            controller.settings.getClass();
            SponsorInfoFragment fragment = new SponsorInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("operator", network);
            bundle.putBoolean("enabled", debug);
            bundle.putBoolean("trustable", cache);
            bundle.putBoolean("isWifi", isGuest);
            fragment.setArguments(bundle);
            currentFragment = fragment;
            FragmentTransaction fragmentTransaction;
            if (animated) {
                FragmentManager supportFragmentManager = this.getSupportFragmentManager();
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, 0, 0);
                fragmentTransaction.replace(android.R.id.content, currentFragment);
            } else {
                FragmentManager supportFragmentManager = this.getSupportFragmentManager();
                fragmentTransaction = supportFragmentManager.beginTransaction();
                fragmentTransaction.replace(android.R.id.content, currentFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any open progress dialog is cancelled first, so only the new one stays held in
     * dialogController. Failures are printed and leave no dialog stored.
     */
    public final void showMasRequestDialog(int period) {
        DialogType type = DialogType.DIALOG_TYPE_MAS_REQUEST;
        try {
            dismissDialog();
            dialogController = ConnectionProgress.create(this, this, type, period);
            ConnectionProgress.showProgress(dialogController, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True once the screen is finishing or destroyed; onResume's dispatch loop uses it to skip
     * stale targets.
     */
    public final boolean isActivityGone() {
        if (isFinishing()) {
            return true;
        }
        if (isDestroyed()) {
            return true;
        }
        return false;
    }

    /**
     * If the keyguard query throws, the screen counts as unlocked, so the result then depends only
     * on isResumed.
     */
    public final boolean isVisibleToUser() {
        boolean locked;
        try {
            locked = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
        } catch (Exception e) {
            e.printStackTrace();
            locked = false;
        }
        return isResumed && !locked;
    }

    /**
     * Reports an IllegalStateException carrying the emulator flag, MyHeartJni.platform and device
     * build fields. It then sets the call state to 1 and opens MissingPlatform as a MAIN/LAUNCHER
     * intent. A failed start is ignored, and this screen finishes either way.
     */
    public final void showMissingPlatform(boolean isEmulator) {
        String info = String.format(Locale.ENGLISH, "loadMissingPlatform: isEmulator: %b, arch: %s, info: %s",isEmulator, MyHeartJni.platform, com.google.firebase.components.AppLog.deviceDetails("MANUFACTURER: " + Build.MANUFACTURER + ", BRAND: " + Build.BRAND + ", MODEL: " + Build.MODEL + ", PRODUCT: " + Build.PRODUCT + ", FINGERPRINT: " + Build.FINGERPRINT + ", HOST: " + Build.HOST));
        kotlinx.coroutines.AppHelpers.reportException(new IllegalStateException(info));

        Intent intent = new Intent(this, MissingPlatform.class);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("IS_EMULATOR", isEmulator);
        controller.callState = 1;

        try {
            startActivity(intent);
        } catch (Exception e) {
        }

        finish();
    }
}
