package tv.ip.my.chat.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import app.analytics.data.BuilderAppender;
import tv.ip.box.R;
import tv.ip.my.activities.DismissClickListener2;
import tv.ip.my.activities.MyGroupMessageStatusActivity;
import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.FileUtils;

public final class MessageActionListener implements View.OnClickListener {

    public final ChatFragment3 owner;
    public final int action;


    public MessageActionListener(ChatFragment3 owner, int action){
        this.action = action;
        this.owner = owner;
    }
    @Override
    public final void onClick(View view) {
        String copy = "";
        Intent intent;
        switch (action) {
            case 13:
                if (owner.selectedMessages.size() == 1) {
                    ChatMessage message3 = (ChatMessage) owner.selectedMessages.get(0);
                    if (message3.isIncoming() || message3.mediaDownloaded) {

                        if(owner.getContext() != null){
                    Uri uri = FileProvider.getUriForFile(owner.getContext(), "tv.ip.box.fileprovider", new File(message3.mediaUri));
                        Intent intent2 = new Intent(Intent.ACTION_SEND);
                        intent2.setType(owner.getContext().getContentResolver().getType(uri));
                        intent2.putExtra(Intent.EXTRA_STREAM, uri);
                        intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        owner.startActivity(Intent.createChooser(intent2, "Compartilhar"));
                        }
                    } else {
                        owner.errorDialog = new AlertDialog.Builder(owner.getActivity())
                                .setTitle("Download necessário")
                                .setMessage("É necessário efetuar o download deste item antes de compartilhar.")
                                .setPositiveButton("Ok", new ConfirmDeleteDialogListener(owner,8))
                                .show();
                    }
                }
                owner.clearSelection();
                return;
            default:
                ClipboardManager clipboard = (ClipboardManager) owner.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

                for (ChatMessage chatMessage : (ArrayList<ChatMessage>) owner.selectedMessages) {
                    copy = copy.concat(chatMessage.sender).concat(": ").concat(chatMessage.text).concat("" + '\r' + '\n');
                }
                if (copy.endsWith("" + '\r' + '\n')) {
                    copy = BuilderAppender.dropLast(copy, 2, 0);
                }
                ClipData clip = ClipData.newPlainText(owner.getActivity().getString(R.string.app_name), copy);
                clipboard.setPrimaryClip(clip);
                owner.clearSelection();
                return;
            case 12:
                CharSequence title;
                CharSequence message = "";
                if (owner.selectedMessages.size() > 1) {
                    message = String.format(owner.getString(R.string.delete_messages_dialog_text), owner.selectedMessages.size());
                    title = owner.getString(R.string.delete_messages);
                } else {
                    message = owner.getString(R.string.delete_message_dialog_text);
                    title =  owner.getString(R.string.delete_message);
                }
                owner.errorDialog = new AlertDialog.Builder(owner.getActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.delete, new ConfirmDeleteDialogListener(owner,7))
                        .setNegativeButton(R.string.cancel, new DismissClickListener2(6)).show();
                return;
            case 14:
                if (owner.selectedMessages.size() == 1) {
                    ChatMessage message3 = (ChatMessage) owner.selectedMessages.get(0);
                    String text = message3.text;
                    String charSequence = text;
                    if (text.startsWith(String.valueOf('\u0002'))) {
                        charSequence = text.substring(text.indexOf("]\u0002") + 1);
                    }
                    owner.replyMessageText = charSequence.substring(0, Math.min(charSequence.length(), 50)).trim() + (charSequence.length() > 50 ? "…" : "");
                    owner.replyNickText = ((ChatMessage) owner.selectedMessages.get(0)).sender;
                    owner.replyMessage.setText(owner.replyMessageText);
                    owner.replyNick.setText(owner.replyNickText);
                    owner.replyPanel.setVisibility(View.VISIBLE);
                    owner.replyTarget = owner.defaultReplyTarget;
                    owner.setHasOptionsMenu(false);
                    owner.showKeyboard();
                    owner.isReplying = true;
                }
                owner.clearSelection();
                return;
            case 7:
                if (owner.active) {
                    Intent intent151 = new Intent(owner.getContext(), MyUserListActivity.class);
                    intent151.putExtra("ACTION_CHOSE", true);
                    intent151.putExtra("EXTRA_TYPE", 1);
                    owner.pickUserLauncher.launch(intent151);
                }
                owner.hideAttachmentsPanel();
                return;
            case 0:
                if (owner.selectedMessages.size() == 1) {
                    Intent intent1 = new Intent(owner.getContext(), MyGroupMessageStatusActivity.class);
                    ChatMessage message4 = (ChatMessage) owner.selectedMessages.get(0);
                    intent1.putExtra("groupid", message4.target);
                    intent1.putExtra("seq", message4.sequence);
                    owner.startActivity(intent1);
                }
                owner.clearSelection();
                return;
            case 1:
                if (owner.selectedMessages.size() > 0) {
                    for (ChatMessage message5 : (ArrayList<ChatMessage>) owner.selectedMessages) {
                        int mediaType = message5.mediaType;
                        boolean isMedia = mediaType == 1 || mediaType == 2 || mediaType == 3 || mediaType == 5 || mediaType == 13;
                        if (isMedia && !message5.isIncoming() && !message5.mediaDownloaded) {
                            owner.errorDialog = new AlertDialog.Builder(owner.getActivity())
                                    .setTitle(R.string.download_required)
                                    .setMessage(R.string.download_required_dialog_text)
                                    .setPositiveButton(R.string.ok, new ConfirmDeleteDialogListener(owner,9))
                                    .show();
                            return;
                        }
                    }
                    intent = new Intent(owner.getActivity(), MyUserListActivity.class);
                    intent.putExtra("EXTRA_TYPE", 5);
                    intent.putExtra("ACTION_CHOSE", true);
                    owner.forwardUserLauncher.launch(intent);
                }
                return;
            case 2:
                if (owner.selectedMessages.size() > 0) {
                    for (ChatMessage message6 : (ArrayList<ChatMessage>) owner.selectedMessages) {
                        int mediaType = message6.mediaType;
                        if (mediaType != 1 && mediaType != 2 && mediaType != 3 && mediaType != 5 && mediaType != 13) {
                            continue;
                        }
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            owner.pendingDownload = message6;
                            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            owner.requestPermissions(owner.storagePermissionListener,permissions);
                            continue;
                        }
                        owner.downloadFile(message6);
                    }
                }
                owner.clearSelection();
                return;
            case 4:
                if (owner.active) {
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                    owner.requestPermissions(owner.cameraAudioPermissionListener,permissions);
                }
                owner.hideAttachmentsPanel();
                return;
            case 3:
                if (owner.active) {
                    String[] permissions = {Manifest.permission.CAMERA};
                    owner.requestPermissions(owner.cameraPermissionListener,permissions);
                }
                owner.hideAttachmentsPanel();
                return;
            case 5:
                owner.hideAttachmentsPanel();
                if (owner.active) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    owner.requestPermissions(owner.audioPermission, Manifest.permission.READ_MEDIA_AUDIO);
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    owner.requestPermissions(owner.audioPermission, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    owner.openAudioPicker();
                }
            }
            return;

            case 6:

            owner.hideAttachmentsPanel();
            if(owner.active){
            owner.openAttachment(4);
        }
            return;
            case 8:
            if (owner.active) {
            owner.sendTextMessage();
        }
            return;
            case 9:
            if (owner.active) {
            String[] permissions = {Manifest.permission.CAMERA};
            owner.requestPermissions(owner.cameraPermissionListener,permissions);
        }
            return;

            case 10:
            owner.onDataReady();
            return;
            case 11:
                owner.chatListView.post(new ChatUpdateRunnable(owner,1));
                owner.chatListView.smoothScrollBy(0, 0);
                return;
        }
    }
}
