package com.google.firebase.messaging;

import android.content.Intent;
import android.util.Base64;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import tv.ip.my.activities.BoxMultiRealmRegistrationActivity;
import tv.ip.my.activities.CropImageActivity;
import tv.ip.my.activities.MediaLibraryDeleteListener;
import tv.ip.my.activities.MultiChoiceClickListener;
import tv.ip.my.activities.MultiRealmRegistrationRunnable;
import tv.ip.my.activities.MyIncomingCallActivity;
import tv.ip.my.activities.MyMediaLibraryListActivity;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.cloudStream.Request;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.ChatMessage;
import tv.ip.permission.PermissionListener;

/**
 * Picks its behaviour by the kind in a; b holds the target (or, for the builder kinds, the object
 * being built). Kind 19 builds a cloud-stream Request, kind 26 a ChatMessage; the other kinds are
 * the listeners and callbacks of the screen passed as target.
 */
public final class v implements PermissionListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener,
        Callback, okhttp3.Callback {
    public final int a;
    public final Object b;
    public String mimeType;

    /** Builder kinds: 19 = cloud-stream Request, 26 = ChatMessage. */
    public v(int kind) {
        this.a = kind;
        if (kind == 19) {
            // Same defaults as CloudStreamRequest: empty channel and file id, playlist "active".
            Request request = new Request();
            request.channel = "";
            request.argument = "active";
            request.fileId = "";
            request.timestamp = System.currentTimeMillis();
            this.b = request;
        } else {
            ChatMessage message = new ChatMessage();
            message.timestamp = ChatController.instance.getUptime();
            this.b = message;
        }
    }

    public v(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    // Kind 19: cloud-stream Request

    public final void A(long id) {
        ((Request) this.b).id = id;
    }

    public final void s(int type) {
        ((Request) this.b).type = type;
    }

    public final void o(CommandType command) {
        ((Request) this.b).command = command;
    }

    public final void q(String channel) {
        ((Request) this.b).channel = channel;
    }

    public final void u(com.google.android.gms.dynamite.h listener) {
        ((Request) this.b).payload = listener;
    }

    public final void h(String key, Object value) {
        ((Request) this.b).putExtra(key, value);
    }

    // Kind 26: ChatMessage

    public final void x(String text) {
        ((ChatMessage) this.b).setText(text, false);
    }

    public final void B(String target) {
        ((ChatMessage) this.b).target = target;
    }

    public final void t(boolean group) {
        ((ChatMessage) this.b).isGroup = group;
    }

    public final void r(boolean explicitTarget) {
        ((ChatMessage) this.b).hasExplicitTarget = explicitTarget;
    }

    public final void D(int mediaType) {
        ((ChatMessage) this.b).mediaType = mediaType;
    }

    public final void w(String path) {
        ((ChatMessage) this.b).setMediaUri(path, false);
    }

    /** The mime type of the attached file; ChatMessage has no field for it, so the builder keeps it. */
    public final void y(String mimeType) {
        this.mimeType = mimeType;
    }

    public final void v(int size) {
        ((ChatMessage) this.b).mediaSize = size;
    }

    /** The attached file is local, so it counts as downloaded. */
    public final void E() {
        ((ChatMessage) this.b).mediaDownloaded = true;
    }

    public final void z(String sender) {
        ((ChatMessage) this.b).sender = sender;
    }

    public final void C(long timestamp) {
        ((ChatMessage) this.b).timestamp = timestamp;
    }

    // Listener kinds

    @Override
    public final void onPermissionGranted() {
        switch (this.a) {
            case 9:
                ((CropImageActivity) this.b).takeCameraLauncher.launch(new Intent("android.media.action.IMAGE_CAPTURE"));
                return;
            case 10:
                MyIncomingCallActivity.dismissCall((MyIncomingCallActivity) this.b, false);
                return;
            case 14: {
                // Microphone and camera granted: a video call with the chat's target.
                MyPrivateMessageActivity activity = (MyPrivateMessageActivity) this.b;
                activity.controller.audioCall = false;
                ArrayList participants = new ArrayList();
                participants.add(activity.targetUser);
                activity.controller.startCall(activity, participants);
                return;
            }
            case 24: {
                android.webkit.PermissionRequest request = ((WebViewFragment) this.b).pendingPermissionRequest;
                if (request != null) {
                    request.grant(request.getResources());
                    ((WebViewFragment) this.b).pendingPermissionRequest = null;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onPermissionDenied(ArrayList denied) {
        switch (this.a) {
            case 10: {
                MyIncomingCallActivity activity = (MyIncomingCallActivity) this.b;
                activity.actionTaken = false;
                activity.hangUp(false, false);
                activity.controller.rejectCall(activity.invite.callerId);
                return;
            }
            case 24: {
                android.webkit.PermissionRequest request = ((WebViewFragment) this.b).pendingPermissionRequest;
                if (request != null) {
                    request.deny();
                    ((WebViewFragment) this.b).pendingPermissionRequest = null;
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onRefresh() {
        switch (this.a) {
            case 16:
                ((MyUserListActivity) this.b).onRefresh();
                return;
            case 21: {
                // Pull-to-refresh pages in the messages older than the first one listed.
                ChatFragment2 fragment = (ChatFragment2) this.b;
                if (fragment.topReached || fragment.messageList.isEmpty()) {
                    fragment.swipeRefresh.setRefreshing(false);
                    return;
                }
                fragment.requestMessages(((ChatMessage) fragment.messageList.get(0)).timestamp);
                return;
            }
            default:
                ((ConversationListFragment2) this.b).onRefresh();
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (this.a) {
            case 11: {
                // The media was deleted on the server: drop it from the library list.
                MediaLibraryDeleteListener listener = (MediaLibraryDeleteListener) ((com.google.firebase.crashlytics.internal.common.j) this.b).b;
                listener.activity.items.remove(listener.item);
                listener.activity.adapter.notifyDataSetChanged();
                return;
            }
            case 12:
                ((MyMediaLibraryListActivity) ((MultiChoiceClickListener) this.b).activity).adapter.notifyDataSetChanged();
                return;
            default:
                return;
        }
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.k error) {
    }

    // Kind 7: download of the realm logo

    @Override
    public final void onResponse(Call call, Response response) {
        BoxMultiRealmRegistrationActivity activity = (BoxMultiRealmRegistrationActivity) this.b;
        try {
            activity.realmInfo.imageData = Base64.encodeToString(response.body().bytes(), Base64.DEFAULT);
        } catch (IOException e) {
            activity.realmInfo.imageData = null;
        }
        activity.runOnUiThread(new MultiRealmRegistrationRunnable(activity, 5));
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        BoxMultiRealmRegistrationActivity activity = (BoxMultiRealmRegistrationActivity) this.b;
        activity.realmInfo.imageData = null;
        activity.runOnUiThread(new MultiRealmRegistrationRunnable(activity, 5));
    }
}
