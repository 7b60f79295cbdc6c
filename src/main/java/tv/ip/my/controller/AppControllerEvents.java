/*
 * Default implementation of the application controller's event interface, in which most callbacks
 * are empty, so a subclass only needs to react to the events it uses. The handlers that have
 * bodies each depend on an optional Context and return at once without one. With a Context they
 * log connection failures and sign-in times and close the hosting activity on a kill request. On a
 * group join they either show an invalid-token dialog or open the private message screen for that
 * group.
 */
package tv.ip.my.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import java.util.List;

import tv.ip.my.R;
import tv.ip.my.activities.MyBaseActivity;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.model.Banner;
import tv.ip.my.model.ChannelUser;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ClsMedia;
import tv.ip.my.model.Group;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.myheart.AudioBucket;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.VideoBucket;

public class AppControllerEvents implements IAppControllerEvents{
    /**
     * Null when built with the no-argument constructor, which turns every context-dependent
     * handler into a no-op.
     */
    private Context context;

    public AppControllerEvents() {
        this.context = null;
    }

    /**
     * The context supplies logging tags, dialogs and activity launches, and onKillApp additionally
     * expects it to be a MyBaseActivity.
     */
    public AppControllerEvents(Context context) {
        this.context = context;
    }


    @Override
    public void onConnectionFailed() {
        // The logger tag is the runtime class name of the context; any exception from logging is
        // swallowed.
        if (context == null) return;

        try {
            Logger.log(context.getClass().getName(), "onConnectionFailed");
        }catch (Exception e){

        }
    }

    /**
     * Empty handlers like this one ignore the event; overriding them is the way to react to it.
     */
    @Override
    public void onUserISON(String nick) {

    }

    @Override
    public void onPrivateMessageStatusChange(long messageId, NotificationParams.NotificationStatus status, boolean recipient) {

    }

    @Override
    public void onGroupListUpdated() {

    }

    @Override
    public void onGroupLocked(String groupId) {

    }

    @Override
    public void onGroupInfo(Group group) {

    }

    @Override
    public void onMessageTxStats(float txRate) {

    }

    @Override
    public void onSendMessageError(long nativeMsgId, long clientMsgId) {

    }

    @Override
    public void onSendMessageReceived(long msgId, long clientMsgId) {

    }

    @Override
    public void onGroupMessageConfirm() {

    }

    @Override
    public void onMediaRxStatus(String mediaID) {

    }

    @Override
    public void onMediaDownloadFailed(ChatMessage chatMessage) {

    }

    @Override
    public void onMediaDownloadCompleted(ChatMessage chatMessage) {

    }

    @Override
    public void onMessageMediaIdRx(int mediaId) {

    }

    @Override
    public void onLoadGetMessages(int messagesCount) {

    }

    @Override
    public void onDelMessageReceived(List<Long> messageIds) {

    }

    @Override
    public void onMicMute(boolean mute) {

    }

    @Override
    public void onAudioFocusLost() {

    }

    @Override
    public void onAudioFocusGain() {

    }

    @Override
    public void onEnterChannel(String channelName, int userCount, int mediaFlags) {

    }

    @Override
    public void onChannelInfo(String channelName, int userCount, int channelFlags) {

    }

    @Override
    public void onChannelTopic(String topic) {

    }

    @Override
    public void onChannelMode(boolean secret, boolean moderated, String channel, String password) {

    }

    @Override
    public void onChannelList(boolean canContinue) {

    }

    @Override
    public void onChannelLeft(String channelName) {

    }

    @Override
    public void onStartChannelListLoad(boolean canContinue) {

    }

    @Override
    public void onUserList(List<ChannelUser> users) {

    }

    @Override
    public void onMediaStateChange(List<ChannelUser> users) {

    }

    @Override
    public void onUserJoin(String nick) {

    }

    @Override
    public void onUserLeave(String nick, NotificationParams.ChannelLeftReason channelLeftReason) {

    }

    @Override
    public void onUserISOFF(String nick) {

    }

    @Override
    public void onKicked(String channel, String who) {

    }

    @Override
    public void onKick(String who, String channel) {

    }

    @Override
    public void onUserVersion(String nick, String version, String os, String arch) {

    }

    @Override
    public void onServerMessage(String from, String msg) {

    }

    /**
     * Media buckets passed to the audio and video handlers are ignored by default.
     */
    @Override
    public void onAudioData(AudioBucket audioBucket) {

    }

    @Override
    public void onVideoData(VideoBucket videoBucket) {

    }

    @Override
    public void onTxProfileChanged() {

    }

    @Override
    public void onStartingEngine() {

    }

    @Override
    public void onTxStateChange(boolean txStarted, boolean txMuted) {

    }

    @Override
    public void onKillApp() {
        // Finishing requires the context to be a MyBaseActivity; any other context makes the cast
        // throw ClassCastException, which is logged instead of propagating.
        if (context == null) return;

        try {
            ((MyBaseActivity) context).finish();
        }catch (Exception e){
            Logger.logException(e);
        }
    }

    @Override
    public void onMyHeartEngineNotifyRebuffer(int timeFilled, int timeTaken) {

    }

    @Override
    public void onCloudStreamUpload(ClsMedia clsMedia, int status) {

    }

    /**
     * Generic notification parameters are dropped by default.
     */
    @Override
    public void onNotification(NotificationParams params) {

    }

    @Override
    public void onConnectivityChange() {

    }

    @Override
    public void needRestartSponsor() {

    }

    @Override
    public void onAppInForeground() {

    }

    @Override
    public void onAppInBackground() {

    }

    @Override
    public void onSMSCode(String code) {

    }

    @Override
    public void onRtpPortsMapped() {

    }

    @Override
    public void showVpnPermissionDialog() {

    }

    @Override
    public void onFavoriteChannelList(boolean moreChannels) {

    }

    @Override
    public void onGetUserInfo() {

    }

    @Override
    public void onUserChangedProfile() {

    }

    @Override
    public void onUserSignedIn(long serverTs) {
        // serverTs is written to the log under the label deltaTs; any exception from logging is
        // swallowed.
        if (context == null) return;

        try {
            Logger.log(context.getClass().getName(), "onUserSignedIn: deltaTs=" + serverTs);
        }catch (Exception e){
        }

    }

    @Override
    public void onStartingSignedIn() {

    }

    @Override
    public void onFileTransferData(MediaBucket mediaBucket) {

    }

    @Override
    public void onJoinedGroup(String groupToken) {
        // A null token is treated as invalid and reported in a dialog with a single close button;
        // a non-null token opens the private message screen.
        if (context == null) return;

        if (groupToken == null) {
            // Showing the dialog needs a context able to host a window, such as an activity.
            new AlertDialog.Builder(context)
                    .setMessage(R.string.invalid_group_token)
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The close button only dismisses the dialog; nothing else follows.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
        else {
            Log.d("JOINGROUPLOG", "onJoinedGroup: open group");

            Intent it = new Intent(context, MyPrivateMessageActivity.class);
            // FLAG_ACTIVITY_NEW_TASK lets the launch succeed even when the context is not an
            // activity, such as an application or service context.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The group token is sent in the EXTRA_TARGET_USER extra rather than under a
            // group-specific key.
            it.putExtra("EXTRA_TARGET_USER", groupToken);
            context.startActivity(it);
        }
    }

    @Override
    public void onTribunePlay(int nBucket) {

    }

    @Override
    public void onOpenGraphParsed(String title, String description, String previewUrl, String link) {

    }

    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Its parameters mirror FileTransferController.start; the default does nothing with them.
     */
    @Override
    public void onFtpSessionStart(int mediaId, String playerName, String description, String fileInfo, boolean isMulticast, String sourceAddress, int sourcePort) {

    }

    @Override
    public void onFtpSessionStop(int mediaId) {

    }

    @Override
    public void onServiceMessagesLoaded() {

    }

    @Override
    public void onChannelBanList(List<ChannelUser> users) {

    }

    @Override
    public void onNotifyOnlineUsers(List<String> onlineUsers) {

    }

    @Override
    public void onOffline() {

    }

    /**
     * Offline, disconnect and close notices are no-ops by default, unlike onConnectionFailed,
     * which logs.
     */
    @Override
    public void onDisconnected() {

    }

    @Override
    public void onNeedClose() {

    }

    @Override
    public void onMASRequestStarted(NotificationParams params) {

    }

    @Override
    public void onMASRequestCompleted(NotificationParams params) {

    }

    @Override
    public void onMASMissingAuthentication() {

    }

    @Override
    public void onHidePreview(boolean sending) {

    }

    @Override
    public void onReceiveBanner(Banner b) {

    }

    @Override
    public void onHeadsetPlugged(boolean headsetOn) {

    }

    @Override
    public void showSponsoredNotification(boolean isSponsored, boolean show, String text) {

    }

    /**
     * The default takes no action when an outdated app version is reported.
     */
    @Override
    public void onDeprecatedAppVersionDetected() {

    }
}
