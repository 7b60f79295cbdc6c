package tv.ip.my.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.j.a.s;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import shared.client.common.activities.BaseActivity;
import shared.client.common.activities.PlayerHost;
import shared.client.common.engine.AppConfig;
import shared.client.common.engine.AppController;
import shared.client.common.engine.ControllerListener;
import shared.client.common.fragments.ChannelFragment;
import shared.client.common.fragments.ChatFragment;
import shared.client.common.fragments.PhoneStateFragment;
import shared.client.common.fragments.PrivateChatFragment;
import shared.client.common.fragments.UserListAdapter;
import shared.client.common.model.Contact;
import shared.client.common.model.RoomFragmentCallback;
import shared.client.common.service.ServiceCallback;
import shared.client.common.service.ServiceClient;
import shared.client.common.service.ServiceError;
import shared.client.common.stream.StreamPlayer;
import shared.client.common.stream.StreamSession;

public class MyVideoActivity extends BaseActivity implements ControllerListener, ServiceClient.SessionListener, PlayerHost,
        StreamSession.Listener, StreamPlayer.Callback, PhoneStateFragment.Listener {

    public AudioManager audioManager;

    @Override
    public void clearFirstListener(){
        this.chatListener2 = null;
    }

    @Override
    public void clearSecondListener(){
        this.bottomListener = null;
    }

    public ImageButton btnOverlay;
    public ImageView logoView;
    public ImageView logoView2;

    public int countdownSeconds = 0;
    public TextView countdownView;
    public boolean chatVisible = false;

    public int activeSlot = 0;
    public int retryCount2 = 0;
    public int retryCount = 0;
    public String channelName2;
    public LinearLayout controlsLayout;

    public TextView titleText;
    public ImageButton settingsButton;
    public ImageButton settingsButton2;
    public ImageButton botStopButton;
    public ImageButton botPlayButton;
    public ImageButton botPauseButton;
    public ImageButton botRecordingIndicator;
    public ImageButton backButton;
    public ImageButton backButton2;
    public ImageButton chatButton;
    public ImageButton btnMore;
    public ImageButton botMenuButton;
    public ImageButton auxButton;
    public ImageButton toolButton;
    public ViewGroup contentContainer;
    public ViewGroup leftPanel;
    public ViewGroup hoverPanel;

    public ChatFragment chatListener;

    public ServiceClient botManager;

    public RoomFragmentCallback activeCall;

    public Runnable hideHeaderRunnable;
    public Runnable hideRunnable;

    public boolean autoOpenConference;
    public ChannelsListener chatListener2;
    public ChannelsListener bottomListener;

    public BroadcastReceiver callReceiver;
    public UserListListener userListListener;
    public boolean audioOnly;
    public PrivateChatFragment chatFragment;

    public int currentMediaId = 0;
    public Handler uiHandler = new Handler();
    public Handler delayHandler = new Handler();
    public Handler dialogHandler = new Handler();
    public int selectedIndex = 0;

    public boolean controlsVisible;

    /**
     * Pairs a slot index with the Section shown there.
     */
    public class TabEntry {
        public int slot;
        public Section mode;

        public TabEntry(int slot, Section mode) {
            this.slot = slot;
            this.mode = mode;
        }
    }

    public static enum Section {
        UNKNOWN, CHAT, CONFERENCE, SETTINGS, EXTRA, ROOM;

        /**
         * null maps to UNKNOWN. Any non-Section object throws ClassCastException.
         */
        public static Section fromObject(Object obj) {
            if (obj == null) return Section.UNKNOWN;
            else return (Section)obj;
        }
    }

    public String channelName = "";

    public boolean autoStart = false;
    public Handler mainHandler = new Handler();
    public StreamSession chatRoom = null;
    public boolean fragmentShown = false;
    public boolean audioMuted = false;

    public long clsElapsed = 0L;
    public boolean clsLocked = false;

    public interface MediaCallback {
        void dismiss();
        boolean isActive();
    }

    public List<Contact> allUsers;
    public List<Contact> activeUsers;
    public List<Contact> favoriteChannels;

    public interface ChannelCallback {

    }

    public interface UserListListener {

    }

    public interface ChannelsListener {
        void onChannelsLoaded(List<Contact> channels);
    }

    /**
     * Shows the hover panel and fades it in over 300 ms. A delayMs of zero or less leaves it shown
     * until something else hides it.
     */
    public final void setTimeout(final long delayMs){
        // Drops any pending hide first, so a hide posted by an earlier call cannot fire while the
        // panel fades in.
        uiHandler.removeCallbacks(hideRunnable);
        hoverPanel.setVisibility(View.VISIBLE);
        try {
            if (hoverPanel.getAnimation() != null) {
                hoverPanel.getAnimation().cancel();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // start animation
        hoverPanel.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        controlsVisible = true;
                        // Cleared again at the end of the fade, because another call may have
                        // posted a hide during the 300 ms. Only one delayed hide is ever queued.
                        uiHandler.removeCallbacks(hideRunnable);
                        if (delayMs > 0) {
                            uiHandler.postDelayed(hideRunnable, delayMs);
                        }
                    }
                });
    }

    public void openChannel(String channelItem, boolean userInitiated){
        openProfile(channelItem, userInitiated, false);
    }

    @Override
    public void notifyListsChanged() {
        // The listener is cast to UserListAdapter, so any other implementation throws
        // ClassCastException. The lists are passed in the order active, favorite, all.
        UserListListener listener = userListListener;
        if (listener != null) {
            List<Contact> am = activeUsers;
            List<Contact> cm = favoriteChannels;
            List<Contact> wm = allUsers;
            ((UserListAdapter)listener).setLists(am, cm, wm);
        }
    }

    /**
     * getDevices only exists from API 23, so older devices fall back to isWiredHeadsetOn. Only
     * wired headsets and headphones count, and any other output returns false.
     */
    public final boolean isHeadsetConnected() {
        if (audioManager == null)
            return false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        } else {
            final AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < audioDevices.length; i++) {
                AudioDeviceInfo device = audioDevices[i];
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onMediaIdReceived(int mediaId) {
        if (AppController.debugEnabled) {
            Log.d("MyVideoActivity", "onMessageMediaIdRx - mediaId: " + mediaId);
        }
        // chatListener must already be set, because there is no null check here, unlike in
        // isInConference. The flag is true only for mediaId 0.
        chatListener.setMediaId(Long.valueOf(mediaId), mediaId == 0);
        selectMediaId(mediaId);
    }

    /**
     * Splits milliseconds into h:m:s. For example, 3725000 ms is 3725 s, which is 1 h with 125 s
     * left, then 2 min with 5 s left.
     */
    public final void setPosition(long counterMs) {
        long seconds = counterMs / 1000L;
        long hours = seconds / 3600L;
        seconds -= hours * 3600L;
        long mins = seconds / 60L;
        seconds -= mins * 60L;
        // The layout depends on countdownSeconds, not on counterMs, so every tick of one countdown
        // uses the same layout. For example, 125000 ms shows "2:05" below an hour and "0:02:05" at
        // 3600 or more. Locale.ENGLISH keeps the digits ASCII.
        String text = this.countdownSeconds < 3600
                ? String.format(Locale.ENGLISH, "%d:%02d", mins, seconds)
                : String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, mins, seconds);
        this.countdownView.setText(text);
    }

    /**
     * With preserve false this runs only once until autoOpenConference is cleared. With preserve
     * true the collapse is applied again even when it is already set.
     */
    public void hideBottomView(boolean preserve) {
        if (AppController.debugEnabled){
            Log.d("RESIZELOG", "hideBottomView");
        }

        if (autoOpenConference && !preserve) return;

        if (this.activeCall != null){
            ((ChannelFragment)this.activeCall).clearState();
        }

        autoOpenConference = true;
        this.backButton2.setImageResource(tv.ip.box.R.drawable.ic_fullscreen_exit_white_18dp);
        try {
            Configuration config = getResources().getConfiguration();
            // Gives zero size and zero weight along the axis the panel is laid out on, so the left
            // panel takes no space in either orientation.
            LinearLayout.LayoutParams params = config.orientation == Configuration.ORIENTATION_PORTRAIT ?
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0) :
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0);
            this.leftPanel.setLayoutParams(params);
            setDelay(1500L);
            setTimeout(3000L);
        }
        catch (NullPointerException ex){
            ex.printStackTrace();
        }
        hideControlsOverlay();
    }

    @Override
    public boolean isInConference() {
        return chatListener != null?chatListener.isOpen():false;
    }

    public void lockClsControlsNow(){
        lockClsControls(false);
    }

    /**
     * Greys out and disables the CLS buttons. Only permanent=true sets clsLocked, and after that
     * setSharing(false) cannot undo it. botMenuButton is left as it is, although setSharing
     * enables it.
     */
    public void lockClsControls(boolean permanent) {
        if (AppController.debugEnabled){
            Log.d("CLSLOG", "lockClsControls");
        }
        if (permanent) clsLocked = true;
        botPlayButton.setEnabled(false);
        chatButton.setEnabled(false);
        botPauseButton.setEnabled(false);
        botStopButton.setEnabled(false);
        backButton.setEnabled(false);
        botRecordingIndicator.setEnabled(false);

        botPlayButton.setAlpha(0.5f);
        chatButton.setAlpha(0.5f);
        botPauseButton.setAlpha(0.5f);
        botStopButton.setAlpha(0.5f);
        backButton.setAlpha(0.5f);
        botRecordingIndicator.setAlpha(0.5f);
    }

    public void setCameraOn( boolean chatVisible){
        this.chatVisible = chatVisible;
    }

    @Override
    public void onTouchActivity(){
        // In audio-only mode a touch does not bring the overlay back.
        if (!audioOnly) {
            setDelay(3000L);
            setTimeout(3000L);
        }
    }

    public final void updateBadges() {
        // Selecting CHAT hides the badge and resets the counter. A count of zero or less also
        // hides it.
        if (isTabSelected(Section.CHAT) || activeSlot <= 0) {
            logoView.setVisibility(View.INVISIBLE);
            activeSlot = 0;
        } else {
            logoView.setVisibility(View.VISIBLE);
        }
        // && binds tighter than ||. The badge hides when CONFERENCE is selected or when both
        // counters are zero or less. Only retryCount is reset, and retryCount2 keeps its value.
        if (isTabSelected(Section.CONFERENCE) || retryCount2 <= 0 && retryCount <= 0) {
            logoView2.setVisibility(View.INVISIBLE);
            retryCount = 0;
        } else {
            logoView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While clsLocked is set, only disableMic=true unlocks, and it also clears the lock. With
     * false the call does nothing when locked and unlocks when not.
     */
    public void setSharing(boolean disableMic) {
        if (AppController.debugEnabled){
            Log.d("CLSLOG", "unlockClsControls");
        }
        if (clsLocked && !disableMic) {
            return;
        } else {
            if (disableMic){
                clsLocked = false;
            }
        }

        botPlayButton.setEnabled(true);
        chatButton.setEnabled(true);
        botPauseButton.setEnabled(true);
        botStopButton.setEnabled(true);
        backButton.setEnabled(true);
        botRecordingIndicator.setEnabled(true);
        botMenuButton.setEnabled(true);

        botPlayButton.setAlpha(1.0f);
        chatButton.setAlpha(1.0f);
        botPauseButton.setAlpha(1.0f);
        botStopButton.setAlpha(1.0f);
        backButton.setAlpha(1.0f);
        botRecordingIndicator.setAlpha(1.0f);
        botMenuButton.setAlpha(1.0f);
    }

    public final void showPhoneStateFragment() {
        if (getSupportFragmentManager().b() > 0){
            getSupportFragmentManager().d();
        }
        s ft = getSupportFragmentManager().a();
        ft.a(tv.ip.box.R.id.root, new PhoneStateFragment());
        ft.a("phone_state_fragment");
        ft.b();
    }

    /**
     * Each toggle writes the boolean under the given key in MyIPTVPrefsFile. Unchecking stores
     * false rather than removing the key. apply() writes in the background.
     */
    public final View createNotDisplayAgainView(final String preference) {
        View checkBoxView = View.inflate(this, tv.ip.box.R.layout.dialog_checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(tv.ip.box.R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean value;
                SharedPreferences.Editor editor = MyVideoActivity.this.getSharedPreferences("MyIPTVPrefsFile", 0).edit();
                if (isChecked) {
                    value = true;
                } else {
                    value = false;
                }
                editor.putBoolean(preference, value);
                editor.apply();
            }
        });
        checkBox.setText(tv.ip.box.R.string.not_display_again);
        return checkBoxView;
    }

    /**
     * The message text is the short date, the time and channelName. String.format here uses the
     * default locale.
     */
    public final void sendMessage2(final String annotation) {
        DateFormat df = DateFormat.getDateInstance(3, Locale.getDefault());
        // The 24-hour pattern letter differs by API level, kk up to 17 and HH after. The 12-hour
        // pattern adds AM/PM.
        String format = android.text.format.DateFormat.is24HourFormat(this) ? (Build.VERSION.SDK_INT <= 17 ? "kk:mm:ss" : "HH:mm:ss") : "hh:mm:ss a";
        String toastMessage = String.format("%s %s %s", df.format(Long.valueOf(System.currentTimeMillis())), android.text.format.DateFormat.format((CharSequence)format, System.currentTimeMillis()), this.channelName);
        botManager.send(annotation, toastMessage, Long.valueOf(this.clsElapsed), new ServiceCallback<Void>() {
            @Override
            public void onError(ServiceError receivedServiceError) {
                // Length 0 is Toast.LENGTH_SHORT.
                Toast.makeText(MyVideoActivity.this, (CharSequence)receivedServiceError.message, (int)0).show();
                MyVideoActivity.this.refreshAfterError();
            }

            @Override
            public void onSuccess(Void serverVolume) {
                MyVideoActivity.showRecordingFinishedDialog(MyVideoActivity.this, annotation);
            }
        });
    }

    /**
     * The activity is checked again inside the runnable, because it may start finishing before the
     * UI thread runs it.
     */
    public void showPollExpiredDialog() {
        if (this.isFinishing()) {
            return;
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this, tv.ip.box.R.style.DialogTransparent);
                View view = MyVideoActivity.this.getLayoutInflater().inflate(tv.ip.box.R.layout.fragment_poll_expired_matches, null);
                final Button button = (Button) view.findViewById(tv.ip.box.R.id.btn_close);
                builder.setView(view);
                // The dialog is not cancelable, so only the close button dismisses it and clears
                // fragmentShown.
                builder.setCancelable(false);
                try {
                    final AlertDialog dialog = builder.show();
                    MyVideoActivity.this.fragmentShown = true;
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MyVideoActivity.this.fragmentShown = false;
                            if (!MyVideoActivity.this.appController.config.orientationLocked) {
                                // 2 is SCREEN_ORIENTATION_USER, which lets the device rotate again
                                // after the dialog closes.
                                MyVideoActivity.this.setRequestedOrientation(2);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                catch (Exception ex) {
                    // empty catch block
                }
                if (!MyVideoActivity.this.appController.config.orientationLocked) {
                    // 1 is SCREEN_ORIENTATION_PORTRAIT, held while the dialog is up unless the
                    // config already locks orientation.
                    MyVideoActivity.this.setRequestedOrientation(1);
                }
                if (MyVideoActivity.this.activeCall != null){
                    ((ChannelFragment)MyVideoActivity.this.activeCall).clearState();
                }
                if (MyVideoActivity.this.chatFragment != null){
                    MyVideoActivity.this.chatFragment.clearState();
                }
            }
        });
    }

    @Override
    public boolean isKeepOpen() {
        return chatVisible;
    }

    /**
     * Works the same way as showPollExpiredDialog, with the too-late question layout and the
     * default dialog style.
     */
    @Override
    public void onChannelClosed() {
        if (this.isFinishing()) {
            return;
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
                View view = MyVideoActivity.this.getLayoutInflater().inflate(tv.ip.box.R.layout.fragment_question_too_late, null);
                final Button button = (Button)view.findViewById(tv.ip.box.R.id.btn_close);
                builder.setView(view);
                builder.setCancelable(false);
                try {
                    final AlertDialog dialog = builder.show();
                    MyVideoActivity.this.fragmentShown = true;
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MyVideoActivity.this.fragmentShown = false;
                            if (!MyVideoActivity.this.appController.config.orientationLocked) {
                                MyVideoActivity.this.setRequestedOrientation(2);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                catch (Exception ex) {
                    // empty catch block
                }
                if (!MyVideoActivity.this.appController.config.orientationLocked) {
                    MyVideoActivity.this.setRequestedOrientation(1);
                }
                if (MyVideoActivity.this.activeCall != null){
                    ((ChannelFragment)MyVideoActivity.this.activeCall).clearState();
                }
                if (MyVideoActivity.this.chatFragment != null){
                    MyVideoActivity.this.chatFragment.clearState();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float rotation;
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            rotation = 270.0f;
        } else {
            rotation = 0.0f;
        }
        // The rotation is applied before the autoStart check, so the settings buttons turn even
        // when the layout below is skipped.
        this.settingsButton.setRotation(rotation);
        this.settingsButton2.setRotation(rotation);
        if (this.autoStart){
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Landscape puts the content and the left panel side by side with weights 4.0 and 2.2.
            // Portrait stacks them and swaps the weights.
            this.contentContainer.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4.0f));
            AppConfig.resetToDefaults();

            this.leftPanel.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.2f));
            RelativeLayout.LayoutParams par2 = (RelativeLayout.LayoutParams)this.titleText.getLayoutParams();
            // dp converted to pixels. At density 2.0 this is a 48 px top margin here and 96 px in
            // portrait.
            par2.setMargins(0, (int)(24 * getResources().getDisplayMetrics().density), 0, 0);
            this.titleText.setLayoutParams(par2);
            // preserve=true forces the collapse. It replaces the 2.2-weight params set above with
            // zero size.
            this.hideBottomView(true);
        } else {
            this.controlsLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentContainer.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.2f));
            this.leftPanel.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4.0f));
            RelativeLayout.LayoutParams par2 = (RelativeLayout.LayoutParams)this.titleText.getLayoutParams();
            par2.setMargins(0, (int)(48 * getResources().getDisplayMetrics().density), 0, 0);
            this.titleText.setLayoutParams(par2);
            this.showBottomView();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void showEditTopicDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
        builder.setTitle((CharSequence) this.getString(tv.ip.box.R.string.edit_topic));
        LinearLayout layout = new LinearLayout(MyVideoActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(MyVideoActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // dp converted to pixels. At density 2.0 these are 48, 12, 32 and -12.
        int px24 = (int) (24 * getResources().getDisplayMetrics().density);
        int px6 = (int) (6 * getResources().getDisplayMetrics().density);
        int px16 = (int) (16 * getResources().getDisplayMetrics().density);
        int pxNeg6 = (int) (-6 * getResources().getDisplayMetrics().density);
        para.setMargins(px24, px6, px24, px6);
        input.setLayoutParams(para);
        input.setText((CharSequence) this.channelName);
        LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative bottom margin pulls the input up against the label.
        para2.setMargins(px24, px16, px24, pxNeg6);
        MyVideoActivity myVideoActivity = MyVideoActivity.this;
        TextView label = new TextView(myVideoActivity);
        label.setText(String.format("%s :", myVideoActivity.getString(tv.ip.box.R.string.topic)));
        layout.addView((View) label, (ViewGroup.LayoutParams) para2);
        layout.addView((View) input, (ViewGroup.LayoutParams) para);
        new TextView(MyVideoActivity.this);
        builder.setView((View) layout);
        builder.setPositiveButton((CharSequence) this.getString(tv.ip.box.R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The text is sent as typed, empty included. The field starts with channelName.
                String topic = input.getText().toString();
                MyVideoActivity.this.appController.setChannelTopic(topic);
            }
        });
        builder.setNegativeButton((CharSequence) this.getString(tv.ip.box.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void showTopView() {
        if (AppController.debugEnabled){
            Log.d("RESIZELOG", "hideTopView");
        }
        contentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isStreaming() {
        return streaming;
    }

    /**
     * The chosen users come back through onActivityResult with request code 1.
     */
    public void openInviteList(){
        Intent intent = new Intent(this, MyUserListActivity.class);
        intent.putExtra("EXTRA_TYPE", 5);
        intent.putExtra("ACTION_CHOSE_MULTIPLE", true);
        intent.putExtra("EXTRA_TITLE", "Convidar");
        startActivityForResult(intent, 1);
    }

    /**
     * Works the same way as showPollExpiredDialog, with the quiz too-late layout and the default
     * dialog style.
     */
    @Override
    public void showQuizTooLateDialog() {
        if (this.isFinishing()) {
            return;
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
                View view = MyVideoActivity.this.getLayoutInflater().inflate(tv.ip.box.R.layout.fragment_quiz_too_late, null);
                final Button button = (Button)view.findViewById(tv.ip.box.R.id.btn_close);
                builder.setView(view);
                builder.setCancelable(false);
                try {
                    final AlertDialog dialog = builder.show();
                    MyVideoActivity.this.fragmentShown = true;
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MyVideoActivity.this.fragmentShown = false;
                            if (!MyVideoActivity.this.appController.config.orientationLocked) {
                                MyVideoActivity.this.setRequestedOrientation(2);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                catch (Exception ex) {
                    // empty catch block
                }
                if (!MyVideoActivity.this.appController.config.orientationLocked) {
                    MyVideoActivity.this.setRequestedOrientation(1);
                }
                if (MyVideoActivity.this.activeCall != null){
                    ((ChannelFragment)MyVideoActivity.this.activeCall).clearState();
                }
                if (MyVideoActivity.this.chatFragment != null){
                    MyVideoActivity.this.chatFragment.clearState();
                }
            }
        });
    }

    @Override
    public int getCurrentMediaId() {
        return currentMediaId;
    }

    @Override
    public int getItemCount() {
        // activeUsers must be non-null here.
        return activeUsers.size();
    }

    public void refreshCloudState() {
        setSharing(false);
    }

    /**
     * Resets the config, then reports "+C" when at least one camera exists and "-C" otherwise. Any
     * failure leaves nothing reported.
     */
    public final void clearPendingCallbacks(){
        AppConfig.resetToDefaults();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // report whether the device has a camera
                    appController.setCameraFacing(Camera.getNumberOfCameras() > 0 ? "+C" : "-C");
                }
                catch (Exception ex){}
            }
        });
    }
}
