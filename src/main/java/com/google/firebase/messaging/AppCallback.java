package com.google.firebase.messaging;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.BoxMultiRealmRegistrationActivity;
import tv.ip.my.activities.DialogClickListener;
import tv.ip.my.activities.WebChromeDelegate;
import tv.ip.my.activities.CropImageActivity;
import tv.ip.my.activities.MediaLibraryDeleteListener;
import tv.ip.my.activities.MultiChoiceClickListener;
import tv.ip.my.activities.MultiRealmRegistrationRunnable;
import tv.ip.my.activities.MyIncomingCallActivity;
import tv.ip.my.activities.MyMediaLibraryListActivity;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.chat.fragments.AvSetupFragment;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.chat.fragments.VideoChannelFragment;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.cloudStream.Request;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.StateListener;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

/**
 * Picks its behaviour by the kind in a; b holds the target (or, for the builder kinds, the object
 * being built). Kind 19 builds a cloud-stream Request, kind 26 a ChatMessage; the other kinds are
 * the listeners and callbacks of the screen passed as target. Kinds 8 (CallActivity, never
 * passed on), 13 (adding a file to the playlist, like the removal of j 15) and 15, 17 (the phone
 * state permission of the profile screens, like MyMainPermissionCallback 1) show no action.
 */
public final class AppCallback implements PermissionListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener,
        Callback, okhttp3.Callback, StateListener {
    public final int a;
    public final Object b;
    public String mimeType;

    /** Builder kinds: 19 = cloud-stream Request, 26 = ChatMessage. */
    public AppCallback(int kind) {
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

    public AppCallback(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    // Kind 19: cloud-stream Request

    public final void setId(long id) {
        ((Request) this.b).id = id;
    }

    public final void setType(int type) {
        ((Request) this.b).type = type;
    }

    public final void setCommand(CommandType command) {
        ((Request) this.b).command = command;
    }

    public final void setChannel(String channel) {
        ((Request) this.b).channel = channel;
    }

    public final void setListener(com.google.android.gms.dynamite.RequestListener listener) {
        ((Request) this.b).payload = listener;
    }

    public final void putExtra(String key, Object value) {
        ((Request) this.b).putExtra(key, value);
    }

    // Kind 26: ChatMessage

    public final void setText(String text) {
        ((ChatMessage) this.b).setText(text, false);
    }

    public final void setTarget(String target) {
        ((ChatMessage) this.b).target = target;
    }

    public final void setGroup(boolean group) {
        ((ChatMessage) this.b).isGroup = group;
    }

    public final void setExplicitTarget(boolean explicitTarget) {
        ((ChatMessage) this.b).hasExplicitTarget = explicitTarget;
    }

    public final void setMediaType(int mediaType) {
        ((ChatMessage) this.b).mediaType = mediaType;
    }

    public final void setMediaPath(String path) {
        ((ChatMessage) this.b).setMediaUri(path, false);
    }

    /** The mime type of the attached file; ChatMessage has no field for it, so the builder keeps it. */
    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public final void setMediaSize(int size) {
        ((ChatMessage) this.b).mediaSize = size;
    }

    /** The attached file is local, so it counts as downloaded. */
    public final void setDownloaded() {
        ((ChatMessage) this.b).mediaDownloaded = true;
    }

    public final void setSender(String sender) {
        ((ChatMessage) this.b).sender = sender;
    }

    public final void setTimestamp(long timestamp) {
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
            case 18: {
                // The camera permission of the audio/video setup was granted: the preview shows.
                AvSetupFragment fragment = (AvSetupFragment) this.b;
                if (fragment.getActivity() != null) {
                    AvSetupFragment.showCameraPreview(fragment);
                }
                return;
            }
            case 25:
                openFileChooser(true);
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
            case 18: {
                // The camera permission was denied: the camera shows as off.
                AvSetupFragment fragment = (AvSetupFragment) this.b;
                if (fragment.getContext() == null) {
                    return;
                }
                ChatController.instance.isPaused = true;
                fragment.cameraToggleButton.setContentDescription(fragment.getString(R.string.turn_on_camera));
                fragment.cameraToggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_video_off_36dp));
                return;
            }
            case 25:
                // Without the camera the chooser still offers the files.
                openFileChooser(false);
                return;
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
                listener.activity.mAdapter.notifyDataSetChanged();
                return;
            }
            case 12:
                ((MyMediaLibraryListActivity) ((MultiChoiceClickListener) this.b).activity).mAdapter.notifyDataSetChanged();
                return;
            case 6: {
                // The recorder took the submitted item: the cloud stream controls are redrawn.
                BaseVideoActivity activity = (BaseVideoActivity) ((DialogClickListener) this.b).target;
                activity.runOnUiThread(activity::refreshCloudStreamUi);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        if (this.a == 6) {
            // The recorder refused the item: the controls are redrawn and the error is shown.
            BaseVideoActivity activity = (BaseVideoActivity) ((DialogClickListener) this.b).target;
            activity.runOnUiThread(() -> {
                activity.refreshCloudStreamUi();
                if (!activity.isActivityGone()) {
                    Toast.makeText(activity, R.string.server_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Kind 23: the featured image of VideoChannelFragment's channel

    @Override
    public final void onShow() {
    }

    @Override
    public final void onHide() {
        // The channel has no featured image: its owner's avatar stands in.
        if (this.a == 23) {
            VideoChannelFragment fragment = (VideoChannelFragment) this.b;
            String username = fragment.controller.username;
            if (username != null) {
                fragment.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(ChatController.stripBSuffix(username).toLowerCase())));
            }
        }
    }

    /**
     * Kind 25: the file chooser of a web page (WebChromeDelegate), asked for once the camera
     * permission is answered: the files of the accepted types and, with the camera, a photo. The
     * answer comes back to WebViewFragment.onActivityResult (request 555).
     */
    private void openFileChooser(boolean camera) {
        WebViewFragment fragment = (WebViewFragment) ((WebChromeDelegate) this.b).getTarget();
        if (fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
            return;
        }
        Intent content = new Intent(Intent.ACTION_GET_CONTENT);
        content.addCategory(Intent.CATEGORY_OPENABLE);
        content.setType("*/*");
        String[] types = fragment.acceptMimeTypes;
        if (types != null && types.length > 0 && types[0] != null && !types[0].isEmpty()) {
            content.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        Intent chooser = Intent.createChooser(content, null);
        fragment.pendingCameraUri = null;
        if (camera && Permission.hasPermission(fragment.getContext(), Manifest.permission.CAMERA)) {
            File photo = new File(fragment.getContext().getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(fragment.getContext(), "tv.ip.box.fileprovider", photo);
            fragment.pendingCameraUri = uri.toString();
            Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            capture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        }
        try {
            fragment.startActivityForResult(chooser, 555);
        } catch (Exception e) {
            e.printStackTrace();
            if (fragment.filePathCallback != null) {
                fragment.filePathCallback.onReceiveValue(null);
                fragment.filePathCallback = null;
            }
        }
    }

    // Kind 7: download of the realm logo

    @Override
    public final void onResponse(Call call, Response response) {
        BoxMultiRealmRegistrationActivity activity = (BoxMultiRealmRegistrationActivity) this.b;
        try {
            activity.realmInfo.imageData = response.isSuccessful() ? Base64.encodeToString(response.body().bytes(), Base64.DEFAULT) : null;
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
