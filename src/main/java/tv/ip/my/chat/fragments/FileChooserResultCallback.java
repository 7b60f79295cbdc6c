/*
 * Receives the results of the chat fragment's pickers and camera launches and turns each into an
 * outgoing message on that fragment. The action code chosen at construction decides how the result
 * is read. Codes 0, 1, 3 and 4 produce images or videos, 2 an audio file, 5 a PDF document and 6 a
 * nick inserted into the input. The default branch forwards the fragment's selected messages to a
 * chosen contact or group. Each branch acts only when the result code is -1, the platform's
 * RESULT_OK, and returns quietly on cancel or missing data. Every image goes through
 * FileUtils.compressImage with the fragment's maxImageSize before sendImage.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.FileUtils;

public final class FileChooserResultCallback implements androidx.activity.result.ActivityResultCallback {
    public final int action;
    public final BaseChatFragment fragment;

    public FileChooserResultCallback(BaseChatFragment baseChatFragment, int action) {
        this.action = action;
        this.fragment = baseChatFragment;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        int action = this.action;
        String str = null;
        BaseChatFragment baseChatFragment = this.fragment;
        switch (action) {
            case 0:
                {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    baseChatFragment.getClass();
                    if (result.getResultCode() == -1) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            // This picker reports the file type in a "mime" extra, not through the
                            // content resolver. A missing extra means nothing is sent.
                            String mime = intent.getStringExtra("mime");
                            if (mime != null) {
                                if (mime.startsWith("image")) {
                                    // The Uri's path is passed straight to compressImage as a file
                                    // path, and the same mime type labels the result.
                                    baseChatFragment.sendImage(FileUtils.compressImage(baseChatFragment.getContext(), data.getPath(), baseChatFragment.maxImageSize, mime), mime);
                                } else if (mime.startsWith("video")) {
                                    // Videos are handed over as the whole intent, which keeps its
                                    // data Uri and mime extra together.
                                    baseChatFragment.sendVideo(intent);
                                } else {
                                    // Any other type, for example audio/mpeg, gets an error dialog
                                    // stored on the fragment, whose close button uses listener
                                    // code 0.
                                    baseChatFragment.dialog = new AlertDialog.Builder(baseChatFragment.getContext())
                                            .setTitle(R.string.unsuported_video_format_title)
                                            .setMessage(R.string.unsuported_video_format_msg)
                                            .setPositiveButton(R.string.close, new ConfirmDeleteDialogListener(baseChatFragment, 0)).show();
                                }
                            }
                        }
                    }
                    return;
                }
            case 1:
                {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    baseChatFragment.getClass();
                    // The camera result carries no data to read. The photo is expected at the
                    // fragment's cameraPhotoPath, and without that path nothing is sent.
                    if (result.getResultCode() == -1 && baseChatFragment.cameraPhotoPath != null) {
                        // Camera shots are always labelled image/jpeg.
                        baseChatFragment.sendImage(FileUtils.compressImage(baseChatFragment.getContext(), baseChatFragment.cameraPhotoPath, baseChatFragment.maxImageSize, "image/jpeg"), "image/jpeg");
                        try {
                            // The full-size photo file is deleted once sendImage returns. A failed
                            // delete only logs.
                            new File(baseChatFragment.cameraPhotoPath).delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            case 2:
                {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    baseChatFragment.getClass();
                    if (result.getResultCode() == -1) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                // The media store's _data column holds the file system path of the
                                // chosen item, and that path is what sendAudio is given.
                                String[] projection = {"_data"};
                                Cursor cursor = baseChatFragment.getActivity().getContentResolver().query(data, projection, null, null, null);
                                if (cursor != null) {
                                    try {
                                        // An empty cursor sends nothing. The finally block closes
                                        // the cursor on every path, including an exception from
                                        // sendAudio.
                                        if (cursor.moveToFirst()) {
                                            baseChatFragment.sendAudio(cursor.getString(cursor.getColumnIndex(projection[0])), false);
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            case 3:
                {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    baseChatFragment.getClass();
                    if (result.getResultCode() == -1) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                String[] projection = {"_data"};
                                Cursor cursor = baseChatFragment.getActivity().getContentResolver().query(data, projection, null, null, null);
                                if (cursor != null) {
                                    try {
                                        if (cursor.moveToFirst()) {
                                            String path = cursor.getString(cursor.getColumnIndex(projection[0]));
                                            // Here the type comes from the content resolver, not
                                            // from an extra.
                                            String type = baseChatFragment.getActivity().getContentResolver().getType(data);
                                            if (type != null && type.startsWith("image")) {
                                                // Gallery images are relabelled image/jpeg whatever
                                                // their original type; for example, a PNG pick is
                                                // sent as image/jpeg.
                                                baseChatFragment.sendImage(FileUtils.compressImage(baseChatFragment.getContext(), path, baseChatFragment.maxImageSize, "image/jpeg"), "image/jpeg");
                                            } else if (type != null && type.startsWith("video")) {
                                                // The resolved type is copied into the intent as
                                                // "mime", so sendVideo gets the same shape of intent
                                                // that code 0 receives from its picker.
                                                intent.putExtra("mime", type);
                                                baseChatFragment.sendVideo(intent);
                                            }
                                        }
                                    } finally {
                                        cursor.close();
                                    }
                                }
                            }
                        }
                    }
                    return;
                }
            case 4:
                {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    baseChatFragment.getClass();
                    if (result.getResultCode() == -1) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            // The recorder result carries no type, so video/mp4 is assumed for
                            // every recording.
                            intent.putExtra("mime", "video/mp4");
                            baseChatFragment.sendVideo(intent);
                        }
                    }
                    return;
                }
            case 5:
                {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    baseChatFragment.getClass();
                    if (result.getResultCode() == -1) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            Uri data = intent.getData();
                            if (data != null) {
                                str = baseChatFragment.getActivity().getContentResolver().getType(data);
                            }
                            AlertDialog.Builder builder;
                            ConfirmDeleteDialogListener listener;
                            // Only application/pdf is accepted, compared case-insensitively. A
                            // null type, whether from a missing Uri or an unknown resolver type,
                            // goes to the error dialog.
                            if (str != null && str.equalsIgnoreCase("application/pdf")) {
                                try {
                                    String fileName = FileUtils.getFileName(baseChatFragment.getContext(), intent.getData());
                                    // The document is copied into a cache file named after the
                                    // original, so sendDocument receives a plain file path instead
                                    // of a content Uri.
                                    String path = FileUtils.buildCachePath(baseChatFragment.getContext(), str, fileName);
                                    File file = new File(path);
                                    FileUtils.copyToFile(FileUtils.openStream(baseChatFragment.getActivity(), intent.getData(), fileName), file);
                                    baseChatFragment.sendDocument(file.getPath());
                                    // Success returns early, so the dialog below is shown only on
                                    // failure.
                                    return;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    String title = baseChatFragment.getString(R.string.invalid_file);
                                    String message = baseChatFragment.getString(R.string.invalid_file_dialog_text);
                                    builder = new AlertDialog.Builder(baseChatFragment.getActivity()).setTitle(title).setMessage(message);
                                    // A failed copy and an unsupported type show the same text but
                                    // use different listener codes, 5 and 6.
                                    listener = new ConfirmDeleteDialogListener(baseChatFragment, 5);
                                }
                            } else {
                                String title = baseChatFragment.getString(R.string.invalid_file);
                                String message = baseChatFragment.getString(R.string.invalid_file_dialog_text);
                                builder = new AlertDialog.Builder(baseChatFragment.getActivity()).setTitle(title).setMessage(message);
                                listener = new ConfirmDeleteDialogListener(baseChatFragment, 6);
                            }
                            // Both error paths end here, and the dialog is kept on the fragment.
                            baseChatFragment.dialog = builder.setPositiveButton(R.string.close, listener).show();
                        }
                    }
                    return;
                }
            case 6:
                {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    baseChatFragment.getClass();
                    if (result.getResultCode() == -1) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            // Without a nick extra, str stays null and nothing is inserted.
                            if (intent.hasExtra("nick")) {
                                str = intent.getStringExtra("nick");
                            }
                            if (str != null) {
                                baseChatFragment.insertNick(str);
                            }
                        }
                    }
                    return;
                }
            default:
                {
                    androidx.activity.result.ActivityResult result = (androidx.activity.result.ActivityResult) obj;
                    baseChatFragment.getClass();
                    if (result.getResultCode() == -1) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            String nick = intent.getStringExtra("nick");
                            boolean isGroup = intent.getBooleanExtra("IS_GROUP", false);
                            // Forwarding needs a non-empty nick. A one-to-one target is refused
                            // when the config marks the current user as special, while group
                            // targets are always allowed.
                            if (nick != null && !nick.isEmpty() && (isGroup || !baseChatFragment.chatController.config.isSpecialUser)) {
                                // Each selected message goes through ChatMessage.copy. The
                                // returned object, not the selected one, gets the new target and
                                // group flag before sending.
                                for (ChatMessage message : (ArrayList<ChatMessage>) baseChatFragment.selectedMessages) {
                                    ChatMessage copy = ChatMessage.copy(message);
                                    copy.isGroup = isGroup;
                                    copy.target = nick;
                                    baseChatFragment.sendMessage(copy);
                                }
                                // After forwarding, the conversation with the target is opened. If
                                // the activity is missing or is not a BaseActivity, the failure
                                // only logs.
                                try {
                                    ((BaseActivity) baseChatFragment.getActivity()).openPrivateMessage(nick, isGroup);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    return;
                }
        }
    }
}
