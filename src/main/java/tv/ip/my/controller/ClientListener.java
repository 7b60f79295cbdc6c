/*
 * Base type for receivers of chat, channel, media and playback events; a concrete subclass
 * implements every abstract callback, and the controller's runnables call them while walking the
 * shared listener list. It also keeps a Context, used only by openPrivateMessage, which either
 * shows an invalid-group-token dialog or opens the private message screen for a user id.
 */
package tv.ip.my.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;

import tv.ip.box.R;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.model.MediaItem;
import tv.ip.my.util.ChatMessage;
import tv.ip.myheart.VideoBucket;

public abstract class ClientListener
{
    /**
     * Must be set before openPrivateMessage is used; while it is null that method returns at once
     * and shows nothing.
     */
    public Context context;

    public abstract void onUserUpdated(String token);

    public abstract void onKicked(String username, String tvUrl);

    public abstract void onMessageEdited(String newMessage, String oldMessage);

    public abstract void onChannelJoinResult(String param, int index, int addToLists);

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onDownloadProgress(MediaItem item, int padding);

    public abstract void onGroupsLoaded(ArrayList response);

    public abstract void onMicState(boolean showSystem, boolean result);

    /**
     * CallbackRunner calls this with the rejected credentials before showing its
     * invalid-credentials toast.
     */
    public abstract void onLogout(ChatMessage credentials);

    /**
     * CallbackRunner mode 1 forwards its ChatMessage here.
     */
    public abstract void onNotification(ChatMessage message);

    public abstract void onMediaUpdate(ChatMessage media);

    public abstract void onMediaMissing(ChatMessage media);

    public abstract void onPeerListUpdated(ArrayList peers);

    public abstract void onSyncComplete();

    public abstract void onRefreshRequested();

    public abstract void onUserLeft(String userId);

    public abstract void onRemoteAction(String userId, String action, String errorType, String errorMessage);

    /**
     * StatusNotifier calls this with a timestamp as seriesId, its total as padding, and always
     * false.
     */
    public abstract void onSelected(long seriesId, int padding, boolean errorOrPosterType);

    public abstract void onLinkClicked(RealmApiClient settings);

    public abstract void onProgress(long progress, long duration);

    public abstract void onSeek(long progress, long duration);

    public abstract void onMemberCountChanged(String member, int param);

    public abstract void onCountdown(int onNextChannelId);

    public abstract void onReconnecting();

    public abstract void onVideoBucketSelected(VideoBucket bucket);

    public abstract void onTimestampUpdated(long timestamp);

    public abstract void onChannelStatus(String str, int index, int position, int flags);

    public abstract void onClosedCaption(long duration, String text, String region, long value);

    public abstract void onSettingsChanged(HashMap hashMap);

    public abstract void onRecordingSettings(int i, String str, String str2, String str3, boolean z, String str4, int size);

    public abstract void onUpdated();

    public abstract void onMessageSent(long sequence, long sourceId);

    public abstract void onMessageFailed(long sequence, long sourceId);

    public abstract void onMediaDownloaded(tv.ip.my.model.ChatMessage message);

    public abstract void onMediaDownloadFailed(tv.ip.my.model.ChatMessage message);

    public abstract void onMediaItemChanged(MediaItem item, int event);

    public abstract void onPlaylistChanged(ArrayList items);

    /**
     * Needs a non-null context; a null userId shows a dialog, and any other value starts
     * MyPrivateMessageActivity for that user.
     */
    public final void openPrivateMessage(final String userId)
    {
        if (this.context == null)
        {
            return;
        }

        if (userId == null)
        {
            // The dialog's close button is wired to a DialogClickListener created with code 4 and
            // this listener.
            new AlertDialog.Builder(this.context)
                    .setMessage(R.string.invalid_group_token)
                    .setPositiveButton(R.string.close, new DialogClickListener(4, this))
                    .show();
        }
        else
        {
            final Intent privateMessageIntent = new Intent(this.context, MyPrivateMessageActivity.class);
            // Starting an activity from a non-Activity Context throws without
            // FLAG_ACTIVITY_NEW_TASK, so the flag lets any stored Context work.
            privateMessageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The user id travels under the EXTRA_TARGET_USER key.
            privateMessageIntent.putExtra("EXTRA_TARGET_USER", userId);
            this.context.startActivity(privateMessageIntent);
        }
    }
}
