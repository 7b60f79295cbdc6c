/*
 * Declares the callbacks an app controller raises to a single listener, one method per event, with
 * no default bodies, so an implementer must supply every one. Most events pass plain values such
 * as names, ids, counts and flags. Others pass model objects (ChannelUser lists, ChatMessage,
 * ClsMedia, Group, Banner), a Location, media buckets from tv.ip.myheart, or NotificationParams
 * and its nested enums. A few take no arguments at all.
 */
package tv.ip.my.controller;

import android.location.Location;

import java.util.List;

import tv.ip.my.model.Banner;
import tv.ip.my.model.ChannelUser;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ClsMedia;
import tv.ip.my.model.Group;
import tv.ip.my.util.NotificationParams;
import tv.ip.myheart.AudioBucket;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.VideoBucket;

public interface IAppControllerEvents
{
    public void onUserSignedIn(long event);
    public void onNeedClose();
    public void onConnectionFailed();
    public void onMicMute(boolean mute);
    public void onLoadGetMessages(int count);
    public void onChannelInfo(String channelName, int maxUsers, int topicTime);
    public void onChannelTopic(String topic);
    public void onTxStateChange(boolean txStarted, boolean txStopped);
    public void onChannelMode(boolean moderated, boolean secret, String topicWho, String topicGroup);
    public void onChannelBanList(List<ChannelUser> users);
    public void onUserList(List<ChannelUser> users);
    public void onMediaStateChange(List<ChannelUser> users);
    public void onUserJoin(String user);
    public void onUserVersion(String who, String device, String user, String version);
    /**
     * The reason for leaving arrives as a NotificationParams.ChannelLeftReason value rather than a
     * raw code.
     */
    public void onUserLeave(String user, NotificationParams.ChannelLeftReason why);
    public void onChannelLeft(String group);
    public void onServerMessage(String fromGroup, String message);
    public void onChannelList(boolean isLast);
    public void onFavoriteChannelList(boolean isLast);
    public void onMessageTxStats(float percentage);
    public void onServiceMessagesLoaded();
    public void onDisconnected();
    public void onSendMessageReceived(long messageId, long messageIndex);
    /**
     * The status arrives as a NotificationParams.NotificationStatus, and relayed is passed as a
     * separate flag beside it.
     */
    public void onPrivateMessageStatusChange(long messageId, NotificationParams.NotificationStatus status, boolean relayed);
    public void onDelMessageReceived(List<Long> messages );
    public void onJoinedGroup(String groupName);
    public void onStartChannelListLoad(boolean startLoading);
    public void onMASMissingAuthentication();
    public void onConnectivityChange();
    public void onNotification(NotificationParams params);
    /**
     * These take NotificationParams exactly as HttpBaseController.ServiceNotificationListener's
     * onRequestStarted and onRequestCompleted do, and onMASMissingAuthentication likewise has the
     * same no-argument shape as onMissingAuthentication, so an implementation can forward those
     * calls here one to one.
     */
    public void onMASRequestCompleted(NotificationParams params);
    public void onMASRequestStarted(NotificationParams params);
    public void onAudioFocusGain();
    public void onAudioFocusLost();
    public void onMessageMediaIdRx(int mediaID);
    public void onMediaDownloadCompleted(ChatMessage cmsg);
    public void onMediaDownloadFailed(ChatMessage cmsg);
    public void onSendMessageError(long messageId, long reasonId);
    public void onTxProfileChanged();
    public void onNotifyOnlineUsers(List<String> onlineUsers);
    public void onUserISON(String user);
    public void onUserISOFF(String user);
    public void onEnterChannel(String group, int userCount, int err);
    public void onKick(String group, String user);
    public void onKicked(String user, String group);
    public void onMediaRxStatus(String status);
    public void onCloudStreamUpload(ClsMedia cloudstream, int eventID);
    public void onGroupListUpdated ();
    public void onKillApp();
    public void onGroupLocked(String adminNick);
    public void onReceiveBanner(Banner event);
    /**
     * Video, audio and file data each arrive as a bucket type from tv.ip.myheart: VideoBucket,
     * AudioBucket and MediaBucket.
     */
    public void onVideoData(VideoBucket videoBucket);
    public void onHeadsetPlugged(boolean plugged);
    public void onSMSCode(String smsCode);
    public void onFileTransferData(MediaBucket mbucket);
    public void onLocationChanged(Location location);
    public void onAppInForeground();
    public void onAppInBackground();
    public void onOpenGraphParsed(String id, String url, String title, String imageUrl);
    public void onTribunePlay(int error);
    public void onGroupInfo(Group group);
    public void onHidePreview(boolean waitEnd);
    public void onStartingSignedIn();
    public void onOffline();
    public void onAudioData(AudioBucket audioBucket);
    public void onUserChangedProfile();
    public void onRtpPortsMapped();
    /**
     * All connection settings arrive as separate arguments, while the stop callback carries only
     * an int mediaId.
     */
    public void onFtpSessionStart(int id, String host, String user, String password, boolean passive, String path, int port);
    public void onFtpSessionStop(int mediaId);
    public void onGetUserInfo();
    public void onGroupMessageConfirm();
    public void showSponsoredNotification(boolean showSponsor, boolean enabled, String message);
    public void needRestartSponsor();
    public void showVpnPermissionDialog();
    public void onDeprecatedAppVersionDetected();
    public void onStartingEngine();
    /**
     * Rebuffer counts are reported separately for audio and for video.
     */
    public void onMyHeartEngineNotifyRebuffer(int audioRebuffers, int videoRebuffers);
}
