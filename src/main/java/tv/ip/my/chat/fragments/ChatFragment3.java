package tv.ip.my.chat.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.ip.box.R;
import tv.ip.my.activities.PermissionActivity;
import tv.ip.my.model.ChatMessage;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

/**
 * Base of the private and group chat screen (ChatFragment): the reply state, the pickers and
 * captures behind the attachment buttons with their permission requests, and the downloads of
 * received media.
 */
public abstract class ChatFragment3 extends BaseChatFragment {

    public static final int unusedConst = 0;

    /** True while the screen is resumed; the attachment actions run only then. */
    public boolean active = false;
    public boolean sendAllowed = true;
    public boolean inVoiceMode = false;
    public boolean recordLocked = false;
    public boolean pendingScroll = false;
    public boolean fullChatMode = false;
    public String pendingFile;
    public String initialMessage;
    public String initialSendMessage;
    public View cancelButton;

    public String mimeFilter = "image/jpeg";
    public ChatMessage pendingDownload;
    public Object pendingDialog;

    public boolean isReplying = false;
    public boolean replyActive = false;
    public String replyMessageId = "";
    public String replyText = "";
    public String replyMessageText = "";
    public String replyNickText = "";
    public String replyTarget;
    public String defaultReplyTarget;

    public final CameraPermissionListener cameraPermissionListener = new CameraPermissionListener(this, 1);
    public final CameraPermissionListener storagePermissionListener = new CameraPermissionListener(this, 2);
    public final PermissionCallback cameraAudioPermissionListener = new PermissionCallback(this, 2);
    public final PermissionCallback audioPermission = new PermissionCallback(this, 0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        cancelButton = v.findViewById(R.id.chat_btn_record_cancel_info);
        messageEditText.setOnKeyListener(new EnterKeyListener(this));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        active = false;
    }

    /** Asks for the permissions through the permission screen; the listener gets the answer. */
    public final void requestPermissions(PermissionListener listener, String... permissions) {
        if (getContext() == null) return;
        new Permission(getContext()).setPermissionListener(listener).setPermissions(permissions).setGotoSettingButton(true)
                .setDeniedMessage(getResources().getString(R.string.permission_denied))
                .setActivityClass(PermissionActivity.class).check();
    }

    /** 1 picks an image and 2 a video of type mimeFilter from the gallery, 4 a PDF document. */
    public final void openAttachment(int kind) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            if (kind == 4) {
                intent.setType("application/pdf");
                documentLauncher.launch(intent);
            } else {
                intent = new Intent(Intent.ACTION_PICK, kind == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType(mimeFilter);
                galleryLauncher.launch(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openAudioPicker() {
        try {
            audioPickerLauncher.launch(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openPicker() {
        showAttachmentsPanel();
    }

    /** Downloads the attachment of a received message into its channel folder. */
    public final void downloadFile(ChatMessage message) {
        chatController.handleIncomingItem(message);
    }
}
