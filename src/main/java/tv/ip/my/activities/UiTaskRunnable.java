/*
 * Runs one of many small UI or housekeeping tasks, chosen by an integer mode, against a target
 * whose type depends on that mode. Most modes update an activity or fragment: they hide progress
 * bars, show hint text, refresh adapters or cancel pending refresh tasks. Two modes sweep a table
 * of timed requests, mode 22 for channel lists and mode 23 for cloud requests. Each sweep fails
 * stale entries and reschedules itself while entries remain. Mode 4 downloads an image over HTTP
 * and posts the decoded bitmap back to the UI thread.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import androidx.core.content.ContextCompat;
import tv.ip.box.R;
import tv.ip.my.channelLists.ChannelListManager;
import tv.ip.my.channelLists.ChannelListRequest;
import tv.ip.my.cloudStream.CloudController;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.cloudStream.Request;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.AudioVideoSettingsFragment;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.BanListFragment;
import tv.ip.my.chat.fragments.ChannelBanListFragment;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.UserBase;
import tv.ip.my.util.AppImageView;
import tv.ip.my.webchat.WebChatManager;

public final class UiTaskRunnable implements Runnable {
    /**
     * Selects the branch in run; any value above 28 falls to the default branch.
     */
    public final int mode;
    /**
     * Cast to a different type in each branch, so a mode paired with the wrong kind of target
     * throws ClassCastException.
     */
    public final Object target;

    public UiTaskRunnable(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    /**
     * Sweeps the channel-list manager's pending requests for ones older than 6000 ms. Each stale
     * request has its extra counter raised: while the counter stays at or below zero the request
     * is sent again. Once it goes above zero the entry is dropped and its owner callback gets
     * onSuccess(null).
     */
    private void evictStaleEntries() {
        ChannelListManager channelListManager = (ChannelListManager) this.target;
        // The queued refresh is cancelled first, so the reschedule at the end leaves only one
        // pending sweep.
        channelListManager.handler.removeCallbacks(channelListManager.refreshRunnable);
        // The lock object is both the monitor and the keyed table of requests, so no other thread
        // holding the lock changes the table during the sweep.
        synchronized (channelListManager.lock) {
            if (channelListManager.lock.size() > 0) {
                ArrayList arrayList = new ArrayList();
                long currentTimeMillis = System.currentTimeMillis();
                for (int i = 0; i < channelListManager.lock.size(); i++) {
                    long key = channelListManager.lock.keyAt(i);
                    ChannelListRequest channelListRequest = (ChannelListRequest) channelListManager.lock.get(key, null);
                    if (channelListRequest != null && channelListRequest.requestTime + 6000 < currentTimeMillis) {
                        // Example: a request whose extra starts at -1 becomes 0 on its first
                        // timeout and is resent. On the next timeout it becomes 1 and is given up.
                        int extra = channelListRequest.extra + 1;
                        channelListRequest.extra = extra;
                        if (extra <= 0) {
                            channelListManager.requestChannels(channelListRequest);
                        } else {
                            arrayList.add(Long.valueOf(key));
                            // A failing owner callback is printed and does not stop the sweep over
                            // the other entries.
                            try {
                                ((Callback) channelListRequest.owner.value).onSuccess(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Keys are collected during the scan and removed afterwards, so the indexed
                // walk over keyAt(i) is not changed while it runs.
                int size = arrayList.size();
                for (int i3 = 0; i3 < size; i3++) {
                    channelListManager.lock.remove((Long) arrayList.get(i3));
                }
                // Scheduled again only when the table was non-empty at the start; an empty table
                // ends the one-second polling until something posts refreshRunnable again.
                channelListManager.handler.postDelayed(channelListManager.refreshRunnable, 1000L);
            }
        }
    }

    @Override
    public final void run() {
        int i = this.mode;
        Object obj = this.target;
        switch (i) {
            case 0:
                MatchesResponseHandler matchesResponseHandler = (MatchesResponseHandler) obj;
                // Nothing is touched once the activity is gone, so its views are never updated
                // after teardown.
                if (matchesResponseHandler.activity.isActivityGone()) {
                    return;
                }
                matchesResponseHandler.activity.loaderView.setVisibility(View.GONE);
                matchesResponseHandler.activity.matchView.setVisibility(View.VISIBLE);
                MatchesActivity matchesActivity = matchesResponseHandler.activity;
                Toast.makeText(matchesActivity, "Verifique sua conex\u00e3o com a internet e tente novamente", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                ((BaseActivity) ((com.google.android.material.appbar.TargetCallback) obj).target).dismissDialog();
                // Tells listeners on SET_CONVERSATION_TAB to switch to tab 1 once the dialog is
                // dismissed, then shows the access-check failure toast.
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_TAB", 1);
                EventBus.post("SET_CONVERSATION_TAB", bundle);
                Toast.makeText(ChatController.instance.application, R.string.failed_to_verify_class_access, Toast.LENGTH_SHORT).show();
                return;
            case 2:
                MyGroupProfileActivity myGroupProfileActivity = (MyGroupProfileActivity) obj;
                // The adapter is redrawn, then any queued refreshTask is cancelled.
                myGroupProfileActivity.memberAdapter.notifyDataSetChanged();
                myGroupProfileActivity.handler.removeCallbacks(myGroupProfileActivity.refreshTask);
                return;
            case 3:
                MyGroupProfileCallback myGroupProfileCallback = (MyGroupProfileCallback) obj;
                myGroupProfileCallback.activity.buildMemberList();
                myGroupProfileCallback.activity.updateViews();
                return;
            case 4:
                try {
                    // Blocking network read; the connection is always disconnected in the finally
                    // block, and the stream is closed by try-with-resources. A URL that does not
                    // open an HttpURLConnection fails the cast and lands in the catch below.
                    URLConnection connection = (HttpURLConnection) new URL(((MyImageViewActivity) obj).imageUrl).openConnection();
                    Bitmap decodeStream;
                    try {
                        connection.setDoInput(true);
                        connection.connect();
                        try (InputStream inputStream = connection.getInputStream()) {
                            decodeStream = BitmapFactory.decodeStream(inputStream);
                        }
                    } finally {
                        ((HttpURLConnection) connection).disconnect();
                    }
                    MyImageViewActivity myImageViewActivity = (MyImageViewActivity) obj;
                    // BitmapFactory.decodeStream returns null for data it cannot decode, and that
                    // null is passed on as well. ActionRunnable mode 4 receives the bitmap on the
                    // UI thread.
                    myImageViewActivity.runOnUiThread(new ActionRunnable(this, 4, decodeStream));
                    return;
                } catch (Exception e) {
                    // Any failure in opening, reading or decoding closes the image activity.
                    e.printStackTrace();
                    ((MyImageViewActivity) obj).finish();
                    return;
                }
            case 5:
                IncomingCallCallback incomingCallCallback = (IncomingCallCallback) obj;
                incomingCallCallback.activity.nameView.setText(incomingCallCallback.activity.contact.getDisplayName());
                // In read-only settings the avatar shows initials built from the nick and display
                // name; otherwise it loads the thumbnail URL for the contact's nick.
                if (incomingCallCallback.activity.controller.settings.isReadOnly()) {
                    AppImageView appImageView = incomingCallCallback.activity.avatarView;
                    MyIncomingCallActivity myIncomingCallActivity = incomingCallCallback.activity;
                    UserBase userBase = myIncomingCallActivity.contact;
                    appImageView.setInitialsImage(userBase.nick, userBase.getDisplayName());
                    return;
                }
                incomingCallCallback.activity.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(incomingCallCallback.activity.contact.nick)));
                return;
            case 6:
                MyIncomingCallActivity myIncomingCallActivity2 = (MyIncomingCallActivity) obj;
                // Hangs up locally before the reject is sent for the caller id from the invite.
                myIncomingCallActivity2.hangUp(false, false);
                myIncomingCallActivity2.controller.rejectCall(myIncomingCallActivity2.invite.callerId);
                return;
            case 7:
                MyMediaLibraryListActivity myMediaLibraryListActivity = (MyMediaLibraryListActivity) obj;
                // Scrolls to the last row; with an empty adapter the position passed is -1.
                myMediaLibraryListActivity.listView.setSelection(myMediaLibraryListActivity.mAdapter.getCount() - 1);
                return;
            case 8:
                ((PrivacySettingsCallback) obj).activity.updateViews();
                return;
            case 9:
                // Nick unavailable on the profile screen: the error hint is shown and the nick
                // progress spinner hidden.
                ResponseHandler responseHandler = (ResponseHandler) obj;
                MyProfileActivity.showError(((InvitationCodeRunnable) responseHandler.target).activity, R.color.nick_hint_error, R.string.nick_hint_unavailable);
                ((InvitationCodeRunnable) responseHandler.target).activity.nickProgress.setVisibility(View.GONE);
                return;
            case 10:
                // Invitation code accepted on the profile screen: the hint text shows the success
                // string in the success color, and the invite spinner is hidden.
                ResponseHandler responseHandler2 = (ResponseHandler) obj;
                MyProfileActivity myProfileActivity = ((InvitationCodeRunnable) responseHandler2.target).activity;
                myProfileActivity.inviteErrorText.setText(myProfileActivity.getString(R.string.invitation_hint_available));
                myProfileActivity.inviteErrorText.setTextColor(ContextCompat.getColor(myProfileActivity, R.color.nick_hint_success));
                myProfileActivity.inviteErrorText.setVisibility(View.VISIBLE);
                ((InvitationCodeRunnable) responseHandler2.target).activity.inviteProgress.setVisibility(View.GONE);
                return;
            case 11:
                // Modes 11 to 13 do the same for the registration screen: 11 for an unavailable
                // nickname, 12 for an accepted invitation code and 13 for an unavailable
                // third-party nickname.
                ResponseHandler responseHandler3 = (ResponseHandler) obj;
                MyRegistrationActivity.showNicknameError(((RegistrationErrorRunnable) responseHandler3.target).activity, R.color.nick_hint_error, R.string.nick_hint_unavailable);
                ((RegistrationErrorRunnable) responseHandler3.target).activity.nicknameProgress2.setVisibility(View.GONE);
                return;
            case 12:
                ResponseHandler responseHandler4 = (ResponseHandler) obj;
                MyRegistrationActivity myRegistrationActivity = ((RegistrationErrorRunnable) responseHandler4.target).activity;
                myRegistrationActivity.invitationError.setText(myRegistrationActivity.getString(R.string.invitation_hint_available));
                myRegistrationActivity.invitationError.setTextColor(ContextCompat.getColor(myRegistrationActivity, R.color.nick_hint_success));
                myRegistrationActivity.invitationError.setVisibility(View.VISIBLE);
                ((RegistrationErrorRunnable) responseHandler4.target).activity.invitationProgress.setVisibility(View.GONE);
                return;
            case 13:
                ResponseHandler responseHandler5 = (ResponseHandler) obj;
                MyRegistrationActivity.showThirdPartNicknameError(((RegistrationErrorRunnable) responseHandler5.target).activity, R.color.nick_hint_error, R.string.nick_hint_unavailable);
                ((RegistrationErrorRunnable) responseHandler5.target).activity.thirdPartNicknameProgress.setVisibility(View.GONE);
                return;
            case 14:
                MySearchUserList mySearchUserList = (MySearchUserList) obj;
                // Paging restarts at 0 and the pending-reset flag is cleared before a new search
                // on the current input text; the old results are then cleared and the spinner
                // shown.
                mySearchUserList.pendingReset = false;
                mySearchUserList.page = 0;
                MySearchUserList.searchUsers(mySearchUserList, mySearchUserList.searchInput.getText().toString());
                mySearchUserList.userList.clear();
                mySearchUserList.adapter.notifyDataSetChanged();
                mySearchUserList.progress.setVisibility(View.VISIBLE);
                return;
            case 15:
                UserListRefresher userListRefresher = (UserListRefresher) obj;
                // Ends the pull-to-refresh animation.
                userListRefresher.activity.swipeRefresh.postInvalidate();
                userListRefresher.activity.swipeRefresh.setRefreshing(false);
                return;
            case 16:
                ((MyUserListActivity) ((ResultCallback) obj).target).scheduleRefresh();
                return;
            case 17:
                ProfileActivity profileActivity = (ProfileActivity) obj;
                // Shows the negative-birth-date alert with an empty title.
                profileActivity.showAlert("", profileActivity.getResources().getString(R.string.negative_birth_date_message));
                return;
            case 18:
                ProfileNavigationMenu profileNavigationMenu = (ProfileNavigationMenu) obj;
                // requestCode goes back to 0 and any queued refreshListener is cancelled.
                profileNavigationMenu.requestCode = 0;
                profileNavigationMenu.mainHandler.removeCallbacks(profileNavigationMenu.refreshListener);
                return;
            case 19:
                // The progress dialog is dismissed before the confirmation dialog appears. The new
                // dialog is kept in currentDialog.
                ResponseHandler responseHandler6 = (ResponseHandler) obj;
                ((ReportActivity) ((androidx.appcompat.app.ButtonClickListener) responseHandler6.target).target).dismissDialog();
                BaseActivity baseActivity = (ReportActivity) ((androidx.appcompat.app.ButtonClickListener) responseHandler6.target).target;
                baseActivity.currentDialog = new AlertDialog.Builder((ReportActivity) ((androidx.appcompat.app.ButtonClickListener) responseHandler6.target).target).setMessage(R.string.report_successfully_completed).setPositiveButton(R.string.close, new DialogClickListener4(12, this)).show();
                return;
            case 20:
                try {
                    MyInitActivity splashScreen = (MyInitActivity) obj;
                    // Opens the main activity and finishes the splash. Any exception is caught and
                    // passed to AppHelpers.reportException instead of propagating.
                    Intent intent = new Intent(splashScreen, MyMainActivity.class);
                    ((MyInitActivity) obj).startActivity(intent);
                    ((MyInitActivity) obj).finish();
                } catch (Exception e2) {
                    kotlinx.coroutines.AppHelpers.reportException(e2);
                }
                return;
            case 21:
                WebChatSettingsActivity webChatSettingsActivity = (WebChatSettingsActivity) obj;
                WebChatManager webChatManager = webChatSettingsActivity.controller.webChat;
                // The logout button is shown only when a web chat manager exists and
                // restoreSession returns true.
                if (webChatManager == null || !webChatManager.restoreSession()) {
                    webChatSettingsActivity.logoutButton.setVisibility(View.GONE);
                } else {
                    webChatSettingsActivity.logoutButton.setVisibility(View.VISIBLE);
                }
                // Cancelling first keeps a single pending refreshTask, so the check repeats every
                // 2000 ms.
                webChatSettingsActivity.handler.removeCallbacks(webChatSettingsActivity.refreshTask);
                webChatSettingsActivity.handler.postDelayed(webChatSettingsActivity.refreshTask, 2000L);
                return;
            case 22:
                evictStaleEntries();
                return;
            case 23:
                CloudController cloudController = (CloudController) obj;
                // Same sweep pattern as evictStaleEntries, but requests older than 60000 ms are
                // dropped at once with onTimeout, and the sweep repeats every 10000 ms while
                // entries remain.
                cloudController.handler.removeCallbacks(cloudController.timeoutTask);
                synchronized (cloudController.pendingRequests) {
                    if (cloudController.pendingRequests.size() > 0) {
                        ArrayList arrayList = new ArrayList();
                        long currentTimeMillis = System.currentTimeMillis();
                        for (int i3 = 0; i3 < cloudController.pendingRequests.size(); i3++) {
                            long key = cloudController.pendingRequests.keyAt(i3);
                            Request request = (Request) cloudController.pendingRequests.get(key, null);
                            // Example: a request stamped at 1,000 ms is stale once the clock
                            // passes 61,000 ms.
                            if (request != null && request.timestamp + 60000 < currentTimeMillis) {
                                arrayList.add(Long.valueOf(key));
                                try {
                                    request.payload.onTimeout();
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                        }
                        int size = arrayList.size();
                        for (int i4 = 0; i4 < size; i4++) {
                            cloudController.pendingRequests.remove((Long) arrayList.get(i4));
                        }
                        cloudController.handler.postDelayed(cloudController.timeoutTask, 10000L);
                    }
                }
                return;
            case 24:
                AudioVideoSettingsFragment audioVideoSettingsFragment = (AudioVideoSettingsFragment) obj;
                audioVideoSettingsFragment.updateControls();
                // Keeps refreshing the controls every 1000 ms only while the fragment is resumed;
                // once it is paused the chain stops.
                if (audioVideoSettingsFragment.isResumed()) {
                    audioVideoSettingsFragment.handler.postDelayed(audioVideoSettingsFragment.refreshTask, 1000L);
                    return;
                }
                return;
            case 25:
                ((BanListFragment) ((ResultCallback) obj).target).adapter.notifyDataSetChanged();
                return;
            case 26:
                ChatFragment2 chatFragment2 = (ChatFragment2) obj;
                // Cancels the queued refresh and clears refreshScheduled after redrawing, so a
                // later change can schedule a new refresh. A null chatAdapter skips only the
                // redraw.
                chatFragment2.handler.removeCallbacks(chatFragment2.refreshTask);
                BaseAdapter baseAdapter = chatFragment2.chatAdapter;
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
                chatFragment2.refreshScheduled = false;
                return;
            case 27:
                ((ChannelBanListFragment) ((ResultCallback) obj).target).adapter.notifyDataSetChanged();
                return;
            case 28:
                ((AudienceListFragment) obj).player.resumePlayback();
                return;
            default:
                ((ConversationListFragment2) ((ResultCallback) obj).target).postRefresh();
                return;
        }
    }
}
