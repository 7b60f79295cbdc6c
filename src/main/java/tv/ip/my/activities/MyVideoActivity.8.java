package tv.ip.my.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import core.app.main.base.BaseActivity;
import core.app.main.base.ChannelViewCallbacks;
import core.app.main.cls.ClsCallback;
import core.app.main.cls.ClsError;
import core.app.main.cls.ClsStateHolder;
import core.app.main.controller.ApiCallback;
import core.app.main.controller.ApiError;
import core.app.main.controller.AppController;
import core.app.main.controller.ChannelEvents;
import core.app.main.fragments.BaseChatFragment;
import core.app.main.fragments.ChannelListFragment;
import core.app.main.fragments.PrivateChatFragment;
import core.app.main.fragments.TxOverlayFragment;
import core.app.main.fragments.UserFragments;
import core.app.main.model.ChannelDetails;
import core.app.main.model.ChannelUser;
import core.app.main.model.RoomFragmentCallback;
import core.app.main.session.ConnectionTask;
import core.app.main.session.StreamSession;
import core.app.main.util.ApiClient;
import core.app.main.util.DebugLog;
import core.app.main.util.ServerMessage;
import core.app.permissions.PermissionCallback;
import tv.ip.box.R;
import tv.ip.my.util.ChannelViewPager;

/**
 * Channel screen. It hosts the pager, the overlays and the fab menu, and the transmit, cloud-state
 * and poll dialogs. It receives channel, stream, connection and user-list callbacks.
 */
public class MyVideoActivity extends BaseActivity
        implements ChannelEvents,
        ClsStateHolder.StatusListener,
        ChannelViewCallbacks,
        StreamSession.StreamListener,
        ConnectionTask.ConnectionListener,
        UserFragments.UserListCallback {
    public List<ChannelUser> allUsers;
    public List<ChannelUser> favoriteChannels;
    public List<ChannelUser> activeUsers;
    public ImageButton btnRecord;
    public boolean overlayVisible;
    public ImageButton btnCamera;
    public boolean controlsOverlayVisible;
    public FloatingActionButton fab;
    public String pendingChannel;
    public FloatingActionMenu fabMenu;
    public boolean paused;
    public FloatingActionButton fabRecord;
    public View chatPanel;
    public TextView titleText;
    public TextView subtitleText;
    public int selectedPage;
    public ImageView logoView;
    public ImageView logoView2;
    public ViewGroup topView;
    public ViewGroup contentContainer;
    public ViewGroup overlayView;
    public ViewGroup controlsOverlay;
    public ClsStateHolder clsStateHolder;
    public Runnable hideOverlayRunnable;
    public View headerView;
    public ImageButton btnMore;
    public Runnable hideControlsRunnable;
    public Runnable pendingRunnable;
    public ImageButton btnControls;
    public ImageButton btnSettings;
    public ChannelViewPager channelPager;
    public ImageButton btnMicrophone;
    public RoomFragmentCallback roomFragment;
    public ChannelDetails channelDetails;
    public ChannelsListener bottomListener;
    public ChannelsListener chatListener;
    public UserListListener userListListener;
    public BannerHolder bannerHolder;
    public PrivateChatFragment chatFragment;
    public PanelController panelController;
    public boolean inPip = false;
    public boolean fullScreen = false;
    public boolean chatVisible = false;
    public boolean controlsVisible = false;
    public boolean txInitPending = false;
    public int retryCount = 0;
    /**
     * new Handler() binds to the looper of the thread constructing the activity, which is the main
     * thread, so posts from these handlers run on the UI thread.
     */
    public Handler overlayHandler = new Handler();
    public Handler controlsHandler = new Handler();
    public Handler delayHandler = new Handler();
    public String inviteMessage = "";
    public boolean autoStarted = false;
    public boolean startMuted = false;
    public Handler mainHandler = new Handler();
    public boolean dialogShowing = false;
    public ConnectionTask connectionTask = null;
    public boolean txStarted = false;
    public TxMode txMode = TxMode.NONE;
    public AlertDialog requirementsDialog = null;
    public AlertDialog matchesDialog = null;
    public long clsElapsed = 0L;
    public Handler clsHandler = new Handler();
    /**
     * Only a grant is handled, and it is forwarded to appController. This callback reacts to
     * nothing else.
     */
    public PermissionCallback phoneStatePermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.this.appController.onPhoneStatePermissionGranted();
        }
    };

    public interface UserListListener {}

    public interface ChannelsListener {
        void onChannelsLoaded(List<ChannelUser> channels);
    }

    public interface PanelController {
        void hide();

        boolean isShown();
    }

    public interface BannerHolder {}

    /**
     * SCREEN and SCREEN_CAMERA are the modes that get a capture config in initTx.
     */
    public enum TxMode {
        NONE,
        CAMERA,
        SCREEN,
        SCREEN_CAMERA
    }

    public final void startCloudSession() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsStop");
        }
        // This calls clsStateHolder.stop, not a start. Controls are locked before the request, and
        // both outcomes refresh the state.
        lockClsControlsNow();
        clsStateHolder.stop(new ClsCallback() {
            @Override
            public void onError(ClsError error) {
                Toast.makeText(MyVideoActivity.this, error.message, Toast.LENGTH_SHORT).show();
                MyVideoActivity.this.refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                MyVideoActivity.this.refreshCloudState();
            }
        });
    }

    public final void stopCloudSession() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsStopRecord");
        }
        // Controls are locked before the request starts. refreshCloudState runs on both success
        // and error, so the shown state is re-read however the request ends.
        lockClsControlsNow();
        clsStateHolder.stopRecord(false, new ClsCallback() {
            @Override
            public void onError(ClsError error) {
                Toast.makeText(MyVideoActivity.this, error.message, Toast.LENGTH_SHORT).show();
                MyVideoActivity.this.refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                // The success result is cast to String, so any other type throws here, before the
                // state refresh. A null result passes the cast unchanged.
                String url = (String) result;
                MyVideoActivity.this.refreshCloudState();
                MyVideoActivity activity = MyVideoActivity.this;
                // Stops recordingRunnable posts on clsHandler before clsElapsed is reset to 0, so
                // the next recording starts counting from zero.
                activity.clsHandler.removeCallbacks(activity.recordingRunnable);
                MyVideoActivity.this.sendMessage2(url);
                MyVideoActivity.this.clsElapsed = 0L;
            }
        });
    }

    public final void hideFabMenu() {
        fabMenu.a(false);
        fab.setVisibility(View.GONE);
        fabMenu.setVisibility(View.GONE);
    }

    @Override
    public ConnectionTask getConnectionTask() {
        return connectionTask;
    }

    public final void hideOverlay() {
        try {
            // The try keeps a failing cancel to a logged stack trace, so the fade below still
            // runs.
            if (overlayView.getAnimation() != null) {
                overlayView.getAnimation().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is set GONE and overlayVisible is cleared only after the 500 ms fade ends, so
        // the fade stays visible and the flag reads true until then.
        overlayView.animate().alpha(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (AppController.DEBUG) {
                    Log.d("ADLOG", "hideOverlay: onAnimationEnd");
                }
                MyVideoActivity.this.overlayView.setVisibility(View.GONE);
                MyVideoActivity.this.overlayVisible = false;
            }
        });
        // Drops a queued hide so the runnable does not start a second fade on a view that is
        // already fading out.
        overlayHandler.removeCallbacks(hideOverlayRunnable);
    }

    @Override
    public void onStreamIdle() {}

    public final void hideControlsOverlay() {
        try {
            if (controlsOverlay.getAnimation() != null) {
                controlsOverlay.getAnimation().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        controlsOverlay.animate().alpha(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (AppController.DEBUG) {
                    Log.d("ADLOG", "hideOverlay: onAnimationEnd");
                }
                MyVideoActivity activity = MyVideoActivity.this;
                // With the orientation locked, the controls overlay is left VISIBLE at alpha 0
                // rather than GONE. controlsOverlayVisible is cleared either way, so the flag and
                // the view's visibility can differ.
                if (!activity.appController.deviceInfo.orientationLocked) {
                    activity.controlsOverlay.setVisibility(View.GONE);
                }
                MyVideoActivity.this.controlsOverlayVisible = false;
            }
        });
        controlsHandler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public void requestPhoneStatePermission() {
        requestPermission(phoneStatePermissionCallback, "android.permission.READ_PHONE_STATE");
    }

    public void hideTopView() {
        if (AppController.DEBUG) {
            Log.d("RESIZELOG", "hideTopView");
        }
        topView.setVisibility(View.GONE);
    }

    public final void initTx() {
        if (AppController.DEBUG) {
            Log.d("MyVideoActivity", "initTx()");
        }
        appController.prepareTx();
        // The pending flag is cleared before the UI work is posted. runOnUiThread runs immediately
        // when already on the UI thread, or queues the work otherwise.
        txInitPending = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyVideoActivity.this.showTxButtons();
                BannerHolder holder = MyVideoActivity.this.bannerHolder;
                if (holder != null) {
                    ((TxOverlayFragment) holder).onTransmissionStarted();
                }
                MyVideoActivity.updateTxViews(MyVideoActivity.this);
                // Capture config is applied only for the two screen modes. CAMERA and NONE skip
                // it.
                if (MyVideoActivity.this.getTxMode() == TxMode.SCREEN
                        || MyVideoActivity.this.getTxMode() == TxMode.SCREEN_CAMERA) {
                    AppController controller = MyVideoActivity.this.appController;
                    controller.applyCaptureConfig(controller.getCaptureConfig(512));
                }
                MyVideoActivity activity = MyVideoActivity.this;
                // A muted start clicks the microphone button, so it takes the same path as a user
                // tap. If the button is null, no mute is applied.
                if (activity.startMuted) {
                    ImageButton microphone = activity.btnMicrophone;
                    if (microphone != null) {
                        microphone.performClick();
                    }
                }
            }
        });
    }

    public final void setButtonHighlighted(View view, boolean highlighted) {
        ((ImageButton) view)
                .setColorFilter(ContextCompat.getColor(this, highlighted ? R.color.accentColor : R.color.white));
    }

    @Override
    public void onChatMessage(String message) {
        showChatMessage(message, false);
    }

    public void showOpenMatchesDialog(String skey, long date, boolean hasMatches) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity can start finishing between posting this
                // runnable and running it.
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                // Any previous matches dialog is dismissed first, so at most one is tracked in
                // matchesDialog. Dismiss failures are ignored.
                AlertDialog dialog = MyVideoActivity.this.matchesDialog;
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {}
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this,
                        R.style.DialogTransparent);
                View view = MyVideoActivity.this.getLayoutInflater()
                        .inflate(R.layout.fragment_poll_open_matches, null);
                Button closeButton = (Button) view.findViewById(R.id.btn_close);
                Button openMatchesButton = (Button) view.findViewById(R.id.btn_open_matches);
                TextView messageView = (TextView) view.findViewById(R.id.message);
                // With no matches, the empty-state text is shown and the open button is removed,
                // so only close remains.
                if (!hasMatches) {
                    messageView.setText(MyVideoActivity.this.getString(R.string.poll_open_empty_matches_dialog_message));
                    openMatchesButton.setVisibility(View.GONE);
                } else if (date != 0L) {
                    // date is epoch milliseconds. It is boxed because
                    // java.text.DateFormat.format(Object) needs a Number. A date of 0 keeps the
                    // layout's default message.
                    String dateText = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                            .format(Long.valueOf(date));
                    // On 24-hour devices, API 17 and lower use the kk pattern and later ones use
                    // HH. 12-hour devices get hh:mm a. The result is the medium date, one space,
                    // then a time such as 14:05 or 02:05 PM.
                    String timePattern = android.text.format.DateFormat.is24HourFormat(MyVideoActivity.this)
                            ? Build.VERSION.SDK_INT <= 17 ? "kk:mm" : "HH:mm" : "hh:mm a";
                    String dateTime = dateText.concat(" ")
                            .concat(android.text.format.DateFormat.format(timePattern, date).toString());
                    messageView.setText(String.format(MyVideoActivity.this.getString(R.string.poll_open_matches_dialog_message_with_date),
                            dateTime));
                }
                builder.setView(view);
                // Not cancelable, so only the two buttons close it. Each clears dialogShowing and
                // restores user orientation unless it is locked.
                builder.setCancelable(false);
                try {
                    MyVideoActivity.this.matchesDialog = builder.show();
                    MyVideoActivity.this.dialogShowing = true;
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyVideoActivity activity = MyVideoActivity.this;
                            activity.dialogShowing = false;
                            if (!activity.appController.deviceInfo.orientationLocked) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            // Dismisses through the field, which holds the dialog this show()
                            // returned.
                            MyVideoActivity.this.matchesDialog.dismiss();
                        }
                    });
                    openMatchesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            MyVideoActivity activity = MyVideoActivity.this;
                            activity.dialogShowing = false;
                            if (!activity.appController.deviceInfo.orientationLocked) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            MyVideoActivity.this.matchesDialog.dismiss();
                            Intent intent = new Intent(MyVideoActivity.this, MatchesActivity.class);
                            intent.putExtra("EXTRA_SKEY", skey);
                            MyVideoActivity.this.startActivity(intent);
                        }
                    });
                } catch (Exception e) {}
                // Keep portrait while the dialog is shown
                MyVideoActivity activity = MyVideoActivity.this;
                if (!activity.appController.deviceInfo.orientationLocked) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                RoomFragmentCallback room = MyVideoActivity.this.roomFragment;
                if (room != null) {
                    ((BaseChatFragment) room).onDialogShown();
                }
                BaseChatFragment chat = MyVideoActivity.this.chatFragment;
                if (chat != null) {
                    chat.onDialogShown();
                }
            }
        });
    }

    @Override
    public void onChannelUpdated(String channel, String name) {
        // Lists and listeners are refreshed only when updateChannel reports a change.
        if (appController.updateChannel(channel, name)) {
            refreshChannel(channel, allUsers);
            refreshChannelList();
            UserListListener listener = this.userListListener;
            if (listener != null) {
                List<ChannelUser> favorites = favoriteChannels;
                List<ChannelUser> active = activeUsers;
                List<ChannelUser> all = allUsers;
                ((ChannelListFragment) listener).setChannels(favorites, active, all);
            }
        }
    }

    @Override
    public void showMissingRequirementsDialog(Set<ConnectionTask.Requirement> required,
                                              Set<ConnectionTask.Requirement> missing) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this,
                        R.style.DialogTransparent);
                View view = MyVideoActivity.this.getLayoutInflater()
                        .inflate(R.layout.fragment_poll_missing_requirements, null);
                Button closeButton = (Button) view.findViewById(R.id.btn_close);
                Button profileButton = (Button) view.findViewById(R.id.btn_go_profile);
                View genderView = view.findViewById(R.id.gender);
                View genderOk = view.findViewById(R.id.gender_ok);
                View genderMissing = view.findViewById(R.id.gender_missing);
                View ageView = view.findViewById(R.id.age);
                View ageOk = view.findViewById(R.id.age_ok);
                View ageMissing = view.findViewById(R.id.age_missing);
                View locationView = view.findViewById(R.id.location);
                View locationOk = view.findViewById(R.id.location_ok);
                View locationMissing = view.findViewById(R.id.location_missing);
                View requestingLocationView = view.findViewById(R.id.requesting_location);
                // Every row and marker is hidden first. Then only required items show, each with
                // exactly one of its ok or missing markers.
                genderView.setVisibility(View.GONE);
                genderOk.setVisibility(View.GONE);
                genderMissing.setVisibility(View.GONE);
                ageView.setVisibility(View.GONE);
                ageOk.setVisibility(View.GONE);
                ageMissing.setVisibility(View.GONE);
                locationView.setVisibility(View.GONE);
                locationOk.setVisibility(View.GONE);
                locationMissing.setVisibility(View.GONE);
                requestingLocationView.setVisibility(View.GONE);
                if (required.contains(ConnectionTask.Requirement.GENDER)) {
                    genderView.setVisibility(View.VISIBLE);
                    if (missing.contains(ConnectionTask.Requirement.GENDER)) {
                        genderMissing.setVisibility(View.VISIBLE);
                    } else {
                        genderOk.setVisibility(View.VISIBLE);
                    }
                }
                if (required.contains(ConnectionTask.Requirement.AGE)) {
                    ageView.setVisibility(View.VISIBLE);
                    if (missing.contains(ConnectionTask.Requirement.AGE)) {
                        ageMissing.setVisibility(View.VISIBLE);
                    } else {
                        ageOk.setVisibility(View.VISIBLE);
                    }
                }
                if (required.contains(ConnectionTask.Requirement.LOCATION)) {
                    locationView.setVisibility(View.VISIBLE);
                    if (missing.contains(ConnectionTask.Requirement.LOCATION)) {
                        locationMissing.setVisibility(View.VISIBLE);
                    } else {
                        locationOk.setVisibility(View.VISIBLE);
                    }
                    // The requesting-location hint appears only when LOCATION is required and
                    // appController.requestingLocation is set.
                    if (MyVideoActivity.this.appController.requestingLocation) {
                        requestingLocationView.setVisibility(View.VISIBLE);
                    }
                }
                builder.setView(view);
                builder.setCancelable(false);
                // The previous requirements dialog is dismissed just before the new one is shown.
                // Dismiss failures are ignored.
                AlertDialog dialog = MyVideoActivity.this.requirementsDialog;
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {}
                }
                try {
                    MyVideoActivity.this.requirementsDialog = builder.show();
                    MyVideoActivity.this.dialogShowing = true;
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyVideoActivity activity = MyVideoActivity.this;
                            activity.dialogShowing = false;
                            if (!activity.appController.deviceInfo.orientationLocked) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            AlertDialog dialog = MyVideoActivity.this.requirementsDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Closing ends the poll, and so does the profile button.
                            MyVideoActivity.this.setPollActive(false);
                        }
                    });
                    profileButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyVideoActivity activity = MyVideoActivity.this;
                            activity.dialogShowing = false;
                            if (!activity.appController.deviceInfo.orientationLocked) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            AlertDialog dialog = MyVideoActivity.this.requirementsDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            MyVideoActivity.this.setPollActive(false);
                            Intent intent = new Intent(MyVideoActivity.this, ProfileActivity.class);
                            intent.putExtra("EXTRA_EDIT_PROFILE", true);
                            MyVideoActivity.this.startActivity(intent);
                        }
                    });
                } catch (Exception e) {}
                // Keep portrait while the dialog is shown
                MyVideoActivity activity = MyVideoActivity.this;
                if (!activity.appController.deviceInfo.orientationLocked) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                RoomFragmentCallback room = MyVideoActivity.this.roomFragment;
                if (room != null) {
                    ((BaseChatFragment) room).onDialogShown();
                }
                BaseChatFragment chat = MyVideoActivity.this.chatFragment;
                if (chat != null) {
                    chat.onDialogShown();
                }
            }
        });
    }

    @Override
    public void onClsStateChanged(ClsStateHolder.ClsState state) {
        updateClsControls();
    }

    @Override
    public void setChannelDetails(ChannelDetails channelDetails) {
        this.channelDetails = channelDetails;
    }

    @Override
    public void onServerMessage(ServerMessage message, boolean isError) {
        if (isError) {
            Toast.makeText(this, R.string.dialog_server_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void setChatListener(ChannelsListener chatListener) {
        this.chatListener = chatListener;
    }

    @Override
    public void setUserListListener(UserListListener userListListener) {
        this.userListListener = userListListener;
        // Refreshes at once so the new listener receives current data. A failure is only logged,
        // so registration itself never throws.
        try {
            refreshChannels(false, null, null);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void setBannerHolder(BannerHolder bannerHolder) {
        this.bannerHolder = bannerHolder;
        // Same as for the user list: refresh now, and only log failures.
        try {
            refreshChannels(false, null, null);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public void setTxMode(TxMode txMode) {
        if (AppController.DEBUG) {
            // The log reads the old mode before the assignment below, so it must stay ahead of it.
            Log.v("MyVideoActivity",
                    new StringBuilder("setTxMode() - currentTxMode: ").append(this.txMode.name()).append(" - new txMode: ")
                    .append(txMode.name()).toString());
        }
        this.txMode = txMode;
    }

    public void setPanelController(PanelController panelController) {
        this.panelController = panelController;
    }

    @Override
    public void enablePaging() {
        channelPager.setPagingEnabled(true);
    }

    /**
     * Any hide already queued is dropped first, so an earlier timer cannot fade the overlay out
     * while it is fading in. The hide is queued only when the 300 ms fade-in ends, so with
     * hideDelay 3000 the fade-out starts about 3300 ms after this call and the overlay is gone
     * about 500 ms later.
     */
    public final void showOverlay(long hideDelay) {
        overlayHandler.removeCallbacks(hideOverlayRunnable);
        overlayView.setVisibility(View.VISIBLE);
        try {
            if (overlayView.getAnimation() != null) {
                overlayView.getAnimation().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        overlayView.animate().alpha(1.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                MyVideoActivity activity = MyVideoActivity.this;
                activity.overlayVisible = true;
                activity.overlayHandler.removeCallbacks(activity.hideOverlayRunnable);
                // Hide the overlay again after the given delay
                activity.overlayHandler.postDelayed(activity.hideOverlayRunnable, hideDelay);
            }
        });
    }

    @Override
    public void onOpenChannel(String channel, boolean flag) {
        openChannel(channel, flag);
    }

    @Override
    public void setBottomListener(ChannelsListener bottomListener) {
        this.bottomListener = bottomListener;
    }

    @Override
    public String getScreenName() {
        // Fixed screen name returned for every channel.
        return "ppcs/channel";
    }

    public final void showInviteFollowersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.invite_followers));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText messageInput = new EditText(this);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // dp margins are converted to pixels and truncated. At density 3.0 that gives 72 px
        // horizontal and 18 px vertical, and the label gets 48 px top and -18 px bottom.
        float density = getResources().getDisplayMetrics().density;
        int horizontalMargin = (int) (24.0F * density);
        int verticalMargin = (int) (6.0F * density);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        messageInput.setLayoutParams(params);
        messageInput.setText(inviteMessage);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative bottom margin pulls the input up toward its label.
        labelParams.setMargins(horizontalMargin, (int) (16.0F * density), horizontalMargin, (int) (density * -6.0F));
        TextView label = new TextView(this);
        label.setText(String.format("%s :", getString(R.string.message)));
        layout.addView(label, labelParams);
        layout.addView(messageInput, params);
        new TextView(this);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when Send is pressed, not when the dialog is built.
                String message = messageInput.getText().toString();
                AppController controller = MyVideoActivity.this.appController;
                // A password is sent only for a private channel; otherwise null.
                controller.api.inviteFollowers(controller.channelName,
                        controller.privateChannel ? controller.getChannelPassword() : null, message,
                        AppController.instance.getNickname(), new ApiCallback() {
                    @Override
                    public void onSuccess(Object result, ApiClient.RequestInfo request) {}

                    @Override
                    public void onError(ApiError error, Object result, ApiClient.RequestInfo request) {
                        // The error callback may arrive off the UI thread, so the toast is posted
                        // to it. Every error shows the admin-only message, and success shows
                        // nothing.
                        MyVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyVideoActivity.this,
                                            R.string.only_channel_admin_error_message, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {}
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
