/*
 * Handles a dialog button click by switching on the int action and casting the untyped target and
 * extra to whatever that branch needs. Action 0 opens an intent through a chooser, action 1 blocks
 * a message sender and refreshes the chat, and action 2 sends a DELETE request for an invite. Any
 * other value cancels a WebView SSL error and steps the page back. Whoever builds the listener
 * must pass a target and extra of the right types for the action, or the casts throw
 * ClassCastException at click time.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.chat.fragments.InviteListCallback;
import tv.ip.my.chat.fragments.InviteListFragment;
import tv.ip.my.chat.fragments.MessageActionClickListener;
import tv.ip.my.fragments.PopupItemClickListener;
import tv.ip.my.invite.Invite;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.NotificationType;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick; target and extra are read only through the casts that branch
     * makes.
     */
    public final int action;
    public final Object extra;
    public final Object target;

    public DialogClickListener2(Object target, int action, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int action = this.action;
        Object extra = this.extra;
        Object target = this.target;
        switch (action) {
            case 0:
                // Action 0 expects a BaseActivity as target and the Intent to open as extra.
                BaseActivity baseActivity = (BaseActivity) target;
                Intent intent = (Intent) extra;
                baseActivity.getClass();
                // The dialog is dismissed first, so it closes even when the activity is gone or
                // the launch throws.
                dialogInterface.dismiss();
                if (!baseActivity.isActivityGone()) {
                    try {
                        // The intent is wrapped in a chooser titled with the open_with_ string,
                        // and NEW_TASK is added to the chooser intent. Any exception from the
                        // launch is swallowed, so a failed launch is silent.
                        baseActivity.startActivity(Intent.createChooser(intent, baseActivity.getString(R.string.open_with_)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
            case 1:
                PopupItemClickListener privateChatFragment = (PopupItemClickListener) target;
                ChatMessage chatMessage = (ChatMessage) extra;
                privateChatFragment.getClass();
                // The block is stored by the message's sender in the shared database. The owning
                // listener's chat fragment then schedules a refresh so the change shows.
                ChatDatabase.instance.setBlocked(chatMessage.sender, true);
                ChatFragment2 chatFragment = ((MessageActionClickListener) privateChatFragment.owner).target;
                chatFragment.scheduleRefresh();
                dialogInterface.dismiss();
                return;
            case 2:
                InviteListFragment inviteListFragment = (InviteListFragment) target;
                Invite invite = (Invite) extra;
                inviteListFragment.getClass();
                // A null invite makes no request and leaves the dialog as it is.
                if (invite != null) {
                    NotificationClient notificationClient = ChatController.instance.dataStore;
                    InviteListCallback inviteListCallback = new InviteListCallback(inviteListFragment, 3);
                    notificationClient.getClass();
                    // For example, token "abc" gives "/mas/invite/abc", appended to the base URL
                    // chosen for the delete-invite notification type.
                    String path = "/mas/invite/" + invite.token;
                    NotificationType notificationType = NotificationType.NOTIFICATION_DELETE_INVITE;
                    okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                    requestBuilder.url(notificationClient.baseUrlFor(notificationType) + path);
                    // The notification type is stored as the request tag under Object.class, so it
                    // can be read back from the Request later.
                    requestBuilder.tag(Object.class, notificationType);
                    requestBuilder.headers(notificationClient.httpHeaders);
                    // Each request takes a fresh sequence number from the client, on top of the
                    // client's shared headers.
                    requestBuilder.header("X-Sequence-Number", notificationClient.nextSequenceNumber());
                    requestBuilder.method("DELETE", okhttp3.internal.Util.EMPTY_REQUEST);
                    okhttp3.Request request = requestBuilder.build();
                    // The call is enqueued asynchronously, and the response is handled by
                    // InviteListCallback built with the fragment and code 3.
                    notificationClient.httpClient.newCall(request).enqueue(inviteListCallback);
                    return;
                }
                return;
            default:
                // Any action other than 0 to 2 expects an SslErrorHandler and a WebView. cancel()
                // refuses the page, then the WebView goes back only if it has history. Exceptions
                // are swallowed.
                SslErrorHandler sslErrorHandler = (SslErrorHandler) target;
                WebView webView = (WebView) extra;
                try {
                    sslErrorHandler.cancel();
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return;
                    }
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
