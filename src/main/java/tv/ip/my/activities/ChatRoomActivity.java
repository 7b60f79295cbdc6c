/*
 * Hosts the chat of one conference room. onCreate takes the EXTRA_CHANNEL extra, finds the room
 * through controller.conferenceManager and shows its topic. If no room is found, it finishes at
 * once. Otherwise it adds a ChatRoomFragment, which also becomes chatListener. Hub messages reach
 * onChatMessage, which passes on only those for this room's channel. Most MyActivityController
 * methods are empty or return fixed values. The ones with content tie the controller to the room:
 * getChannelName and getLanguage return its display name, getSessionId its topic, and refresh
 * re-reads the topic.
 */
package tv.ip.my.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.chat.fragments.ChatRoomFragment;
import tv.ip.my.util.AppImageView;
import tv.ip.myheart.MyHeartTransmissor;

public class ChatRoomActivity extends BaseActivity implements MyActivityController {

    /**
     * Stays null until onCreate finds the room. onCreate finishes when it can't, so getLanguage,
     * getChannelName and onChatMessage dereference it assuming that setup got past the check.
     */
    public tv.ip.my.room.TopicRecord room = null;
    public tv.ip.my.model.Chat model;
    public tv.ip.my.model.ChatListener chatListener;
    public View toolbar;
    public AppImageView avatarView;
    public TextView titleView;
    public TextView subtitleView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        isPersistent = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        toolbar = findViewById(R.id.toolbar_chat_full);
        avatarView = findViewById(R.id.img_avatar_full_chat);
        titleView = findViewById(R.id.txt_title_full_chat);
        subtitleView = findViewById(R.id.txt_subtitle_full_chat);
        findViewById(R.id.tool_bar);
        toolbar.setVisibility(View.VISIBLE);
        ImageButton btnBack = findViewById(R.id.btn_close);
        btnBack.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(4, this));
        // The avatar is a fixed drawable, passed to the view as a URI with the "res" scheme whose
        // path is the drawable's resource id.
        Uri imageUri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.classes_avatar))
                .build();
        avatarView.setImageURI(imageUri);
        // The subtitle is hidden only when a room is found. Without extras or a channel id the
        // code falls through to the null-room check below.
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String channelId = extras.getString("EXTRA_CHANNEL");
            if (channelId != null) {
                room = controller.conferenceManager.findRoom(channelId);
                if(room != null) {
                    titleView.setText(room.topic);
                    subtitleView.setVisibility(View.GONE);
                }
            }
        }
        // The return stops setup, so no fragment is added for a screen that is already finishing.
        if (room == null) {
            finish();
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // Kept as chatListener, which the hub's listeners hand the room's new messages to.
        ChatRoomFragment chatRoomFragment = ChatRoomFragment.newInstance(3, null);
        chatListener = chatRoomFragment;
        ft.add(
            R.id.root_chat,
            chatRoomFragment,
            null
        );
        // commit() only schedules the transaction, so the fragment attaches after onCreate
        // returns.
        ft.commit();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // the chat loads the room's history once its views are there
        showError();
    }

    @Override
    public final void closeActivity() {
    }

    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 3);
    }

    @Override
    public final void notifyUpdate() {
    }

    @Override
    public final void openUrl(String url) {
    }

    @Override
    public final void showDetails(tv.ip.my.model.ChatItem item) {
    }

    @Override
    public final void updateHeader() {
    }

    @Override
    public final void requestPermissions() {
    }

    @Override
    public final void finishScreen() {
    }

    public final void setChat(tv.ip.my.model.Chat model) {
        this.model = model;
    }

    /** A chat message of the hub (EngineEventRelay.onChatMessage): one of this room goes to its chat. */
    public final void onChatMessage(tv.ip.my.util.ChatMessage message) {
        // Matching compares the room's display name with message.channel, ignoring case, and
        // messages for other channels are dropped. The listener is cast to ChatFragment2, so a
        // listener registered through showItem must be that type, or this throws
        // ClassCastException.
        if (chatListener != null && room.getDisplayName().equalsIgnoreCase(message.channel)) ((tv.ip.my.chat.fragments.ChatFragment2) chatListener).onMessageReceived(message);
    }

    /**
     * A chat fragment registers itself here as the listener for the room's messages.
     */
    @Override
    public final void showItem(tv.ip.my.model.ChatListener listener) {
        // Replaces the fragment stored in onCreate. The last listener registered is the only one
        // that receives messages.
        this.chatListener = listener;
    }

    @Override
    public final void stopTimer() {
    }

    @Override
    public final void showError() {
        // Posts the work to the UI thread, so this may be called from any thread, including from
        // onResume.
        runOnUiThread(new androidx.activity.UiRunnable(25, this));
    }

    @Override
    public final void onLoggedOut() {
    }

    @Override
    public final void dismissDialogs() {
    }

    @Override
    public final void toggleMute() {
    }

    @Override
    public final void updateProfile(MyHeartTransmissor.Profile profile, boolean isDefault) {
    }

    @Override
    public final void openSettings() {
    }

    @Override
    public final String getNickname() {
        // The nickname is the fixed string "room" for every room.
        return "room";
    }

    @Override
    public final void showLoadingIndicator() {
    }

    @Override
    public final void hideProgress() {
    }

    @Override
    public final String getSessionId() {
        // Returns an empty string rather than null while no room is known.
        return room != null ? room.topic : "";
    }

    @Override
    public final String getLanguage() {
        // Returns the same value as getChannelName: the room's display name.
        return room.getDisplayName();
    }

    @Override
    public final void setOnResultListener(ListenerMarker listener) {
    }

    @Override
    public final void showToast(String message) {
    }

    @Override
    public final int getSelectedIndex() {
        return 0;
    }

    @Override
    public final void refreshView() {
    }

    @Override
    public final void setStatus(int resId, boolean isLocalised) {
    }

    @Override
    public final void removeListener(MatchListCallback callback) {
    }

    @Override
    public final void addListener(MatchListCallback callback) {
    }

    @Override
    public final boolean hasPendingRequest() {
        return false;
    }

    @Override
    public final void onReady() {
    }

    /**
     * Like isReady, isConnected and isPlaying, this gives a constant answer here, false even while
     * the screen is shown.
     */
    @Override
    public final boolean isVisible() {
        return false;
    }

    @Override
    public final void reloadContent() {
    }

    @Override
    public final void setCallback(UserListListener callback) {
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final void showMessage(String msg, boolean isError) {

    }

    @Override
    public final void clearCache() {

    }

    @Override
    public final void setLoading(boolean isLoading) {

    }

    @Override
    public final void setKeepScreenOn(boolean keepOn) {

    }

    @Override
    public final void startPolling() {

    }

    @Override
    public final void resumePlayback() {

    }

    @Override
    public final void pause() {

    }

    @Override
    public final androidx.core.content.res.ApiCallback getTypefaceCallback() {
        return null;
    }

    @Override
    public final void animateIn() {

    }

    @Override
    public final void setAnimated(boolean animated) {

    }

    @Override
    public final void clearList() {

    }

    @Override
    public final void restartTimer() {

    }

    @Override
    public final void start() {

    }

    @Override
    public final void stop() {

    }

    @Override
    public final void resetState() {

    }

    @Override
    public final void hideKeyboard() {

    }

    @Override
    public final void loadNextPage() {

    }

    @Override
    public final void clearSession() {

    }

    @Override
    public final void scrollToTop() {

    }

    @Override
    public final void seekTo(long position) {

    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final long getElapsedTime() {
        return 0;
    }

    @Override
    public final boolean isPlaying() {
        return false;
    }

    @Override
    public final boolean isMuted() {
        return false;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }


    /** The room's name is its channel, as its messages and history answers name it. */
    @Override
    public final String getChannelName() {
        return room.getDisplayName();
    }

    @Override
    public final void refresh() {
        // The null check lets refresh be called before a room is set without throwing.
        if (room != null) {
            titleView.setText(room.topic);
        }
    }

    @Override
    public final boolean isLocked() {
        // Reports the base class's isActivityGone state, so callers treat a finished or destroyed
        // screen as locked.
        return isActivityGone();
    }

    @Override
    public final void onFragmentAdded(MyActivityController activity) {
    }

    /** This screen has no video, so the video and recording calls do nothing. */
    @Override
    public final void syncVideoMode() {
    }

    @Override
    public final void startRecording() {
    }

    @Override
    public final void stopRecording() {
    }

    @Override
    public final void playSound() {
    }
}
