package tv.ip.my.activities;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import tv.ip.my.chat.fragments.AudioVideoSettingsFragment;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.model.MediaItem;
import tv.ip.my.util.ChatMessage;
import tv.ip.myheart.VideoBucket;

/**
 * The controller listener of one screen. kind names the screen that target is: 0 a
 * HostActivity (the video screens), 1 BoxMultiRealmRegistrationActivity, 2 a CallActivity, 3..17 the
 * other BaseActivity screens (9 MyGroupMessageStatus, 11
 * MyMain, 13 MyPlaylist, 14 MyPrivateMessage), 18 PermissionActivity, 19 AudioVideoSettingsFragment,
 * 21 ConversationListFragment2, 22 CallFragment. Each event reaches the screen on its UI thread;
 * events a screen does not show are ignored.
 */
public final class CallbackDispatcher extends ClientListener {

    public final int kind;
    public final Object target;

    public CallbackDispatcher(Object target, Context context, int kind) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    public CallbackDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.context = target instanceof Context ? (Context) target : null;
    }

    /** Runs the task on the UI thread of the target's activity; a screen already gone is skipped. */
    private void post(Runnable task) {
        Activity activity = null;
        if (target instanceof Activity) {
            activity = (Activity) target;
        } else if (target instanceof androidx.fragment.app.Fragment) {
            activity = ((androidx.fragment.app.Fragment) target).getActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(task);
    }

    private boolean isBaseActivity() {
        return target instanceof BaseActivity;
    }

    @Override
    public final void onUserUpdated(String token) {
        if (isBaseActivity()) post(() -> ((BaseActivity) target).onRefresh());
    }

    @Override
    public final void onKicked(String username, String tvUrl) {
        if (kind == 0) post(() -> ((HostActivity) target).onKicked(username, tvUrl));
    }

    @Override
    public final void onMessageEdited(String newMessage, String oldMessage) {
        if (kind == 14) post(() -> ((MyPrivateMessageActivity) target).chatFragment.onSelectionChanged(false, true));
    }

    @Override
    public final void onChannelJoinResult(String param, int index, int addToLists) {
        if (kind == 0) post(() -> ((HostActivity) target).onViewerCountChanged(param, index, addToLists));
    }

    @Override
    public final void onConnected() {
        if (kind == 0) {
            post(() -> ((HostActivity) target).onServiceReady());
        } else if (isBaseActivity()) {
            post(() -> ((BaseActivity) target).onReady());
        }
    }

    @Override
    public final void onDisconnected() {
        if (kind == 2) post(new CallActivityTask(this, 0));
    }

    @Override
    public final void onDownloadProgress(MediaItem item, int padding) {
        if (kind == 13) post(() -> ((MyPlaylistActivity) target).updateControls());
    }

    @Override
    public final void onGroupsLoaded(ArrayList response) {
        if (kind == 21) post(() -> ((ConversationListFragment2) target).postRefresh());
    }

    @Override
    public final void onMicState(boolean showSystem, boolean result) {
        if (kind == 19) post(() -> ((AudioVideoSettingsFragment) target).updateControls());
    }

    @Override
    public final void onLogout(ChatMessage credentials) {
        if (isBaseActivity()) post(() -> ((BaseActivity) target).handleLogout(credentials));
    }

    @Override
    public final void onNotification(ChatMessage message) {
        if (kind == 9) {
            post(() -> ((MyGroupMessageStatusActivity) target).refreshStatuses());
        } else if (kind == 14 && message.type == tv.ip.my.util.NotificationType.NOTIFICATION_CHAT) {
            // a chat message of the open private chat joins its list
            post(() -> {
                String chatId = ((MyPrivateMessageActivity) target).chatFragment.chatId;
                if (chatId != null && chatId.equalsIgnoreCase(message.nick)) {
                    ((MyPrivateMessageActivity) target).chatFragment.onMessageEvent(message);
                }
            });
        } else if (isBaseActivity()) {
            // a notification of the server (a chat message carries no type) may log the screen out
            if (message.type != null) post(() -> ((BaseActivity) target).handleLogout(message));
        }
    }

    @Override
    public final void onMediaUpdate(ChatMessage media) {
        if (kind == 13) post(() -> ((MyPlaylistActivity) target).updateControls());
    }

    @Override
    public final void onMediaMissing(ChatMessage media) {
        if (kind == 13) post(() -> ((MyPlaylistActivity) target).requestFileList());
    }

    @Override
    public final void onPeerListUpdated(ArrayList peers) {
        if (kind == 0) {
            post(new ListUpdateRunnable(0, this, false));
        } else if (kind == 2) {
            post(new ActionRunnable(this, 1, peers));
        }
    }

    @Override
    public final void onSyncComplete() {
        if (kind == 21) post(() -> ((ConversationListFragment2) target).postRefresh());
    }

    @Override
    public final void onRefreshRequested() {
        if (kind == 21) {
            post(() -> ((ConversationListFragment2) target).onRefresh());
        } else if (isBaseActivity()) {
            post(() -> ((BaseActivity) target).onRefresh());
        }
    }

    @Override
    public final void onUserLeft(String userId) {
        if (kind == 0) post(new ListUpdateRunnable(0, this, true));
    }

    @Override
    public final void onRemoteAction(String userId, String action, String errorType, String errorMessage) {
        if (kind == 2) post(new CallActivityTask(this, 1));
    }

    @Override
    public final void onSelected(long seriesId, int padding, boolean errorOrPosterType) {
        if (kind == 0) post(new NotifyListenersRunnable(this, seriesId, errorOrPosterType));
    }

    @Override
    public final void onLinkClicked(RealmApiClient settings) {
        if (isBaseActivity()) post(() -> ((BaseActivity) target).onRefresh());
    }

    @Override
    public final void onProgress(long progress, long duration) {
        if (kind == 21) post(() -> ((ConversationListFragment2) target).onProgress((int) progress, duration));
    }

    @Override
    public final void onSeek(long progress, long duration) {
    }

    @Override
    public final void onMemberCountChanged(String member, int param) {
        if (kind == 0) post(() -> ((HostActivity) target).onUserStatusChange(member, param));
    }

    @Override
    public final void onCountdown(int onNextChannelId) {
    }

    @Override
    public final void onReconnecting() {
        if (kind == 2) post(new CallActivityTask(this, 1));
    }

    @Override
    public final void onVideoBucketSelected(VideoBucket bucket) {
    }

    /** The remaining time of the session: the timer of a video screen counts it down. */
    @Override
    public final void onTimestampUpdated(long timestamp) {
        if (kind == 0 && target instanceof BaseVideoActivity) post(() -> new TickTimer(this, timestamp, 0).start());
    }

    @Override
    public final void onChannelStatus(String channel, int index, int position, int flags) {
        if (kind == 0) post(() -> ((HostActivity) target).onJoinChannelResult(channel, index, position, flags));
    }

    @Override
    public final void onClosedCaption(long duration, String text, String region, long value) {
        if (kind == 0 && target instanceof BaseVideoActivity) post(new androidx.activity.UiRunnable(21, this));
    }

    @Override
    public final void onSettingsChanged(HashMap hashMap) {
        if (kind == 0) post(() -> ((HostActivity) target).onChannelStateUpdate(hashMap));
    }

    @Override
    public final void onRecordingSettings(int i, String str, String str2, String str3, boolean z, String str4, int size) {
    }

    /** The transmission profile changed: a video screen shows the new one. */
    @Override
    public final void onUpdated() {
        if (kind == 0 && target instanceof BaseVideoActivity) {
            post(new ProfileChangeTask(this));
        } else if (kind == 19) {
            post(() -> ((AudioVideoSettingsFragment) target).updateControls());
        } else if (kind == 21) {
            post(() -> ((ConversationListFragment2) target).postRefresh());
        }
    }

    @Override
    public final void onMessageSent(long sequence, long sourceId) {
        if (kind == 9) {
            post(() -> ((MyGroupMessageStatusActivity) target).refreshStatuses());
        } else if (kind == 14) {
            post(() -> ((MyPrivateMessageActivity) target).chatFragment.onSelectionChanged(false, true));
        }
    }

    @Override
    public final void onMessageFailed(long sequence, long sourceId) {
        onMessageSent(sequence, sourceId);
    }

    @Override
    public final void onMediaDownloaded(tv.ip.my.model.ChatMessage message) {
        if (kind == 14) post(() -> ((MyPrivateMessageActivity) target).chatFragment.onSelectionChanged(false, true));
    }

    @Override
    public final void onMediaDownloadFailed(tv.ip.my.model.ChatMessage message) {
        onMediaDownloaded(message);
    }

    @Override
    public final void onMediaItemChanged(MediaItem item, int event) {
        if (kind == 13) post(() -> ((MyPlaylistActivity) target).updateControls());
    }

    @Override
    public final void onPlaylistChanged(ArrayList items) {
        if (kind == 13) post(() -> ((MyPlaylistActivity) target).requestFileList());
    }
}
