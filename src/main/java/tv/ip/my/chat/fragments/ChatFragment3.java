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

    public String replyMessageId = "";
    public String replyText = "";

    public final CameraPermissionListener cameraPermissionListener = new CameraPermissionListener(this, 1);
    public final CameraPermissionListener storagePermissionListener = new CameraPermissionListener(this, 2);
    public final PermissionCallback cameraAudioPermissionListener = new PermissionCallback(this, 2);
    public final PermissionCallback audioPermission = new PermissionCallback(this, 0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        cancelButton = v.findViewById(R.id.chat_btn_record_cancel_info);
        messageEditText.setOnKeyListener(new EnterKeyListener(this));
        // The buttons of the input, the attachments panel and the selection toolbar.
        onClick(sendButton, new MessageActionListener(this, 8));
        onClick(takePhotoButton, new MessageActionListener(this, 9));
        onClick(attachFileButton, new MessageActionListener(this, 10));
        onClick(v.findViewById(R.id.btn_scroll_bottom), new MessageActionListener(this, 11));
        onClick(v.findViewById(R.id.btn_attach_camera), new MessageActionListener(this, 3));
        onClick(v.findViewById(R.id.btn_attach_video_camera), new MessageActionListener(this, 4));
        onClick(v.findViewById(R.id.btn_attach_audio), new MessageActionListener(this, 5));
        onClick(v.findViewById(R.id.btn_attach_file), new MessageActionListener(this, 6));
        onClick(v.findViewById(R.id.btn_attach_contact), new MessageActionListener(this, 7));
        // only the legacy chat wires Location: this chat's panel shows no dead button
        ((View) v.findViewById(R.id.btn_attach_location).getParent()).setVisibility(View.GONE);
        onClick(v.findViewById(R.id.btn_attach_gallery), new FragmentClickListener2(this, 4));
        onClick(attachCloseButton, new FragmentClickListener2(this, 1));
        onClick(v.findViewById(R.id.btn_close_open_graph_view), new FragmentClickListener2(this, 2));
        onClick(v.findViewById(R.id.btn_close_reply_view), new FragmentClickListener2(this, 3));
        onClick(v.findViewById(R.id.btn_tool_back), new FragmentClickListener2(this, 0));
        onClick(infoButton, new MessageActionListener(this, 0));
        onClick(forwardButton, new MessageActionListener(this, 1));
        onClick(deleteButton, new MessageActionListener(this, 12));
        onClick(shareButton, new MessageActionListener(this, 13));
        onClick(replyButton, new MessageActionListener(this, 14));
        onClick(copyButton, new MessageActionListener(this, 15));
        return v;
    }

    private static void onClick(View view, View.OnClickListener listener) {
        if (view != null) view.setOnClickListener(listener);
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

    /**
     * The proximity sensor of the host. A voice message that is playing goes on through the
     * earpiece while the phone is near; moved away, it goes back to the speaker, paused.
     */
    public final void setProximityNear(boolean near) {
        tv.ip.my.util.AudioPlayerController player = voicePlayer;
        if (player == null || player.mediaPlayer == null || getContext() == null) return;
        try {
            if (!player.mediaPlayer.isPlaying()) return;
            int position = player.mediaPlayer.getCurrentPosition();
            android.media.AudioManager audioManager = (android.media.AudioManager) getContext().getSystemService(android.content.Context.AUDIO_SERVICE);
            player.stopPlayback();
            audioManager.setMode(near ? android.media.AudioManager.MODE_IN_COMMUNICATION : android.media.AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(!near);
            voicePlayer = new tv.ip.my.util.AudioPlayerController(getContext(), this,
                    near ? android.media.AudioManager.STREAM_VOICE_CALL : android.media.AudioManager.STREAM_MUSIC,
                    player.track, player.seekBar, player.playButton, player.timeText);
            voicePlayer.seekTo(position);
            if (!near) voicePlayer.pausePlayback();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
