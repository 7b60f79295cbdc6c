/*
 * Runs a one-to-one or group chat screen. onCreate resolves the target from intent extras against
 * ChatDatabase, wires the toolbar and embeds a ChatFragment; onResume then refreshes the title,
 * subtitle, avatar and call buttons each time the screen returns. While visible, the activity
 * publishes the target as the controller's current chat nick. The proximity listener blanks the
 * content and enters immersive mode when something is near, restores it when far, and tells the
 * chat fragment either way. Back presses clear a message selection first, then pop an open profile
 * fragment, then finish with the nick as the result.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.IndexedClickListener;


import java.util.ArrayList;
import java.util.Iterator;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ChatFragment;
import tv.ip.my.chat.fragments.ProfileFragment;
import tv.ip.my.model.Chat;
import tv.ip.my.model.User;
import tv.ip.my.util.AppImageView;

public class MyPrivateMessageActivity extends BaseActivity implements SensorEventListener {

    public static final int DEFAULT_VALUE = 0;
    
    /**
     * Set only when targetUser names a group in ChatDatabase; stays null for direct chats.
     */
    public Chat targetGroup;
    /**
     * Holds either a user nick or a group id; isGroup tells which, and both onCreate and onResume
     * look it up again in ChatDatabase.
     */
    public String targetUser;
    /**
     * Filled in by onResume from the display name, nick or group name, and reused by onRefresh as
     * the initials source.
     */
    public String contactName;
    public String sendMessage;
    public String initialMessage;
    public boolean isGroup;
    public View toolBar;
    public TextView titleView;
    public TextView subtitleView;
    public View titleContainer;
    public AppImageView avatarView;
    public ImageView onlineBadge;
    public ImageButton videoCallButton;
    public ImageButton audioCallButton;
    public ImageButton moreButton;
    public SensorManager sensorManager;
    public ChatFragment chatFragment;
    public Sensor proximitySensor;

    /**
     * True while a near reading has blanked the content, so repeated near readings do nothing and
     * a far reading restores only once.
     */
    public boolean screenHidden = false;

    /**
     * When set, the next far reading only clears this flag and leaves the screen as it is.
     */
    public boolean sensorSuppressed = false;

    public final com.google.firebase.crashlytics.internal.common.j hideTask =
            new com.google.firebase.crashlytics.internal.common.j(17, this);

    public final com.google.firebase.messaging.AppCallback showTask = new com.google.firebase.messaging.AppCallback(14, this);

    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 14);
    }

    @Override
    public final void onReady() {
        toolBar.setVisibility(View.GONE);
    }

    @Override
    public final void onRefresh() {
        // Only direct chats get their avatar here; group avatars are set in onResume.
        if (!isGroup) {
            if (controller.settings.isReadOnly()) {
                avatarView.setInitialsImage(targetUser, contactName);
            } else {
                avatarView.setImageURI(Uri.parse(controller.settings.getUserThumbUrl(targetUser)));
            }
        }
    }

    public final void openProfile(String target) {
        // Group profiles open as a separate activity, and only for unlocked groups; the group's
        // hidden flag is passed as the broadcast extra.
        if (isGroup) {
            if (targetGroup != null && !targetGroup.locked) {
                Intent intent = new Intent(this, MyGroupProfileActivity.class);
                intent.putExtra("EXTRA_TARGET_GROUP", target);
                intent.putExtra("EXTRA_IS_BROADCAST", targetGroup.hidden);
                startActivity(intent);
            }
            return;
        }

        // Skips adding a fragment to an activity that is already going away.
        if (isFinishing())
            return;

        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        // The profile is layered over the whole root, so the chat stays underneath, and the
        // back-stack entry lets onBackPressed pop it.
        transaction.add(R.id.root,
                ProfileFragment.newInstance(target, true),
                null
        );
        transaction.addToBackStack("profile_fragment");
        // Allowing state loss keeps the commit from throwing if the state has already been saved.
        transaction.commitAllowingStateLoss();

        InputMethodManager inputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        // Hides the keyboard so it doesn't stay open over the profile.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public final void onLoggedOut() {
        toolBar.setVisibility(View.VISIBLE);
    }

    public final void hideCallButtons() {
        audioCallButton.setVisibility(View.GONE);
        videoCallButton.setVisibility(View.GONE);
    }

    public final void resetStatus() {
    }

    /**
     * Started by the chat while a voice message plays through the earpiece; readings arrive in
     * onSensorChanged. 3 is SENSOR_DELAY_NORMAL.
     */
    public final void registerProximitySensor() {
        sensorManager.registerListener(this, proximitySensor, 3);
    }

    public final void unregisterProximitySensor() {
        // Unregistering this listener from every sensor stops proximity readings until
        // registerProximitySensor is called again.
        sensorManager.unregisterListener(this);
    }

    public final void restoreScreen() {
        exitImmersiveMode();
        // Undoes the near branch of onSensorChanged: the first child of the content frame is made
        // visible again and the root background goes back to white.
        final ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        View theContainerView = contentView.getChildAt(0);
        theContainerView.getRootView().setBackgroundColor(ContextCompat.getColor(this, R.color.always_white));
        theContainerView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onBackPressed() {
        // An active message selection takes priority, so a first back press only clears it.
        if (chatFragment.selectionActive) {
            chatFragment.clearSelection();
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // Leaves at once for a special user who is not a guest; the finish override then returns a
        // null nick.
        if (controller.settings.isSpecialUser && !controller.settings.userInfo.isGuest) {
            finish();
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetUser = extras.getString("EXTRA_TARGET_USER", null);
            isGroup = extras.getBoolean("EXTRA_IS_GROUP", false);
            initialMessage = extras.getString("EXTRA_MESSAGE", null);
            sendMessage = extras.getString("EXTRA_SEND_MESSAGE", null);
        }
        // Without a target there is nothing to show, so a missing or empty extra ends the
        // activity.
        if (targetUser == null || targetUser.isEmpty()) {
            finish();
            return;
        }
        // The database decides the chat type: a matching group forces isGroup true whatever the
        // extra said, and a target that is neither a group nor a known user closes the screen.
        if ((targetGroup = ChatDatabase.instance.getGroupById(targetUser)) != null) {
            isGroup = true;
        } else if (ChatDatabase.instance.getUserByNick(targetUser) == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_private_message);

        sensorManager = (SensorManager) getSystemService(this.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        titleView = (TextView) findViewById(R.id.txt_title);
        subtitleView = (TextView) findViewById(R.id.txt_subtitle);
        titleContainer = findViewById(R.id.title_container);
        onlineBadge = (ImageView) findViewById(R.id.img_online_badge);
        toolBar = findViewById(R.id.tool_bar);

        // The online badge and subtitle are shown only for direct chats whose target the
        // controller treats as a special user.
        if (!isGroup && ChatController.instance.isSpecialUser(targetUser)) {
            onlineBadge.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(getString(R.string.online));

            if (controller.callHistory.contains(targetUser.toLowerCase())) {
                subtitleView.setText(getString(R.string.typing));
            }

            // If the nick is in both lists, this later check wins, so the subtitle shows the
            // recording text.
            if (controller.mutedNicks.contains(targetUser.toLowerCase())) {
                subtitleView.setText(getString(R.string.recording));
            }
        }

        // Every clickable view shares one listener class, and the integer index decides which
        // action it performs.
        titleContainer.setOnClickListener(new PrivateMessageClickListener(this, DEFAULT_VALUE));
        avatarView = (AppImageView) findViewById(R.id.listIcon);
        avatarView.setOnClickListener(new PrivateMessageClickListener(this, 1));

        // A pending outgoing message takes a separate argument set that carries neither is_group
        // nor initial_message.
        if (sendMessage != null) {
            ChatFragment fragment = new ChatFragment();
            Bundle arguments = new Bundle();
            arguments.putString("nick", targetUser);
            arguments.putString("initial_send_message", sendMessage);
            fragment.setArguments(arguments);
            chatFragment = fragment;
        } else {
            ChatFragment fragment = new ChatFragment();
            Bundle arguments = new Bundle();
            arguments.putString("nick", targetUser);
            arguments.putBoolean("is_group", isGroup);
            arguments.putString("initial_message", initialMessage);
            fragment.setArguments(arguments);
            chatFragment = fragment;
        }
        FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.chat_fragment,
                chatFragment,
                null
        );
        // A plain commit is enough here because onCreate runs before any state is saved.
        transaction.commit();

        final ImageButton backButton = (ImageButton) findViewById(R.id.btn_back);
        if (backButton != null) {
            backButton.setOnClickListener(new PrivateMessageClickListener(this, 2));
        }

        videoCallButton = (ImageButton) findViewById(R.id.btn_video_call);
        audioCallButton = (ImageButton) findViewById(R.id.btn_audio_call);
        moreButton = (ImageButton) findViewById(R.id.btn_more);

        // Call listeners are wired for groups that are not hidden and for direct targets that are
        // not IRM users; every other case hides the buttons.
        if (isGroup || !ChatDatabase.instance.isIrmUser(targetUser)) {
            if (isGroup && targetGroup != null && targetGroup.hidden) {
                hideCallButtons();
            } else {
                if (videoCallButton != null) {
                    videoCallButton.setOnClickListener(new PrivateMessageClickListener(this, 3));
                }
                if (audioCallButton != null) {
                    audioCallButton.setOnClickListener(new PrivateMessageClickListener(this, 4));
                }
                if (moreButton != null) {
                    moreButton.setVisibility(View.GONE);
                    final View.OnClickListener theMoreButtonListener = new IndexedClickListener(6, this);
                    moreButton.setOnClickListener(theMoreButtonListener);
                }
            }
        } else {
            hideCallButtons();
        }
        // Whatever the branch above chose, both call buttons end up hidden, though their listeners
        // stay attached.
        videoCallButton.setVisibility(View.GONE);
        audioCallButton.setVisibility(View.GONE);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clearing the nick on pause means the controller sees this chat as current only while it
        // is in the foreground.
        controller.currentChatNick = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        User tempUser;
        resetStatus();
        controller.currentChatNick = targetUser;
        String userName;
        if (!isGroup) {
            tempUser = ChatDatabase.instance.getUserByNick(targetUser);
            // An empty display name counts as missing here, so the title falls back to the nick.
            if (tempUser.getDisplayName() != null && !tempUser.getDisplayName().isEmpty()) {
                userName = tempUser.getDisplayName();
            } else {
                userName = tempUser.nick;
            }
            contactName = userName;
            titleView.setText(userName);
            // IRM users already have enough data to draw the avatar now; for any other user, the
            // user is requested from dataStore with this activity as the response handler.
            if (tempUser.irmUser) {
                if (controller.settings.isReadOnly()) {
                    avatarView.setInitialsImage(targetUser, contactName);
                } else {
                    avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(tempUser.nick)));
                }
            } else {
                ResponseHandler responseHandler = new ResponseHandler(8, this);
                controller.dataStore.requestUser(targetUser, responseHandler);
            }
            // A special user can read but not send, so the send panel is hidden.
            if (controller.settings.isSpecialUser) {
                chatFragment.setSendPanelHidden(true);
            }
        } else {
            targetGroup = ChatDatabase.instance.getGroupById(targetUser);
            contactName = targetGroup.chatName;
            titleView.setText(contactName);
            ArrayList groupUsers = ChatDatabase.instance.getGroupUsers(targetUser);
            String usersListString = "";
            // Joins member names with ", " but omits it after the last one, so members A, B and C
            // give "A, B, C". Unlike the direct-chat case, only a null display name falls back to
            // the nick.
            for (Iterator it = groupUsers.iterator(); it.hasNext(); ) {
                tempUser = (User) it.next();
                if (tempUser.getDisplayName() != null) {
                    userName = tempUser.getDisplayName();
                } else {
                    userName = tempUser.nick;
                }
                usersListString = usersListString.concat(userName);
                if (groupUsers.indexOf(tempUser) < groupUsers.size() - 1) {
                    usersListString = usersListString.concat(", ");
                }
            }
            subtitleView.setText(usersListString);
            if (usersListString.length() > 0) {
                subtitleView.setVisibility(View.VISIBLE);
            }
            // Locked groups lose the send panel; unlocked ones get it back on every resume.
            chatFragment.setSendPanelHidden(targetGroup.locked);
            if (targetGroup.hidden) {
                avatarView.setImageId(R.drawable.ic_broadcast_message);
            } else {
                avatarView.setPlaceholderId(R.drawable.ic_avatar_group_56dp);
                avatarView.setImageURI(Uri.parse(SettingsStore.getGroupAvatarThumbUrl(targetGroup.chatId)));
            }
            // Locked or hidden groups have their call buttons hidden.
            if (targetGroup.locked || targetGroup.hidden) {
                hideCallButtons();
            } else {
                audioCallButton.setVisibility(View.GONE);

                videoCallButton.setVisibility(View.GONE);

                resetStatus();
            }
        }
        // A restricted account, or a controller call state of 5, disables and hides both call
        // buttons; otherwise onResume re-enables them.
        if (controller.settings.isRestricted() || controller.callState == 5) {
            videoCallButton.setEnabled(false);
            audioCallButton.setEnabled(false);
            hideCallButtons();
            return;
        }
        videoCallButton.setEnabled(true);
        audioCallButton.setEnabled(true);
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Readings of at least half the sensor's maximum range count as far; with a 5 cm
            // maximum, a reading of 5 is far and 0 is near.
            if (event.values[0] >= event.sensor.getMaximumRange() / 2) {
                if (sensorSuppressed) {
                    sensorSuppressed = false;
                    return;
                } else if (!screenHidden) {
                    return;
                }

                // Reached only when the screen is actually hidden and no suppression is pending.
                restoreScreen();

                screenHidden = false;

                if (chatFragment != null) {
                    chatFragment.setProximityNear(false);
                }

            } else if (!screenHidden) {
                // The first child of the content frame is made invisible on a black background,
                // and immersive mode removes the system bars, so nothing stays lit against the
                // ear.
                final ViewGroup contentView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                View theContainerView = contentView.getChildAt(0);
                theContainerView.getRootView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));
                theContainerView.setVisibility(View.INVISIBLE);
                enterImmersiveMode();

                screenHidden = true;
                if (chatFragment != null) {
                    chatFragment.setProximityNear(true);
                }
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void finish() {
        // Every exit, including the early finishes in onCreate, returns RESULT_OK with the target
        // nick, which may be null.
        Intent data = new Intent();
        data.putExtra("nick", targetUser);
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
