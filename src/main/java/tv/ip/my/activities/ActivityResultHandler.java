/*
 * Handles activity results in two ways, chosen by mode. In mode 0, after a picker returns a nick,
 * it forwards content already shared into the app (the owner's sharedMime, sharedUri, sharedUris
 * and sharedText) to that chat, choosing the path by MIME prefix. Image, video, audio and PDF
 * paths build a message with AppCallback, give it a sequence, send it through the owner's
 * controller and open the private conversation. Video, audio and PDF files are first copied into
 * an app folder unless they are already there. Plain text is passed to MyPrivateMessageActivity
 * instead, and any other mode shows the returned title and message in an AlertDialog.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.FileUtils;

/**
 * One callback class serves several launchers; the mode passed at construction decides how the
 * result is read.
 */
public final class ActivityResultHandler implements ActivityResultCallback {

    /**
     * 0 selects share forwarding; every other value selects the dialog path.
     */
    public final int mode;

    /**
     * Supplies the shared-content fields read in mode 0 and the currentDialog field replaced in
     * the default mode.
     */
    public final BaseActivity owner;

    public ActivityResultHandler(BaseActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onActivityResult(Object output) {
        switch (this.mode) {
            case 0: {
                ActivityResult result = (ActivityResult) output;
                // A cancelled or failed result does nothing, and getData is only read after
                // RESULT_OK.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    String nick = data.getStringExtra("nick");
                    data.getStringExtra("name");
                    // A missing IS_GROUP extra defaults to false, so the message goes to a single
                    // user.
                    boolean isGroup = data.getBooleanExtra("IS_GROUP", false);
                    // Without a nick there is no target, and without a MIME type none of the
                    // prefix checks below can pick a path, so both end the handling silently.
                    if (nick == null || nick.isEmpty() || owner.sharedMime == null || owner.sharedMime.isEmpty()) {
                        break;
                    }
                    // Prefixes are tested in the order image, audio (the final else), video,
                    // text/plain, application/pdf; any other MIME type falls through with no
                    // action.
                    if (owner.sharedMime.startsWith("image/")) {
                        // A single sharedUri takes priority; the sharedUris set is only used when
                        // it is null.
                        if (owner.sharedUri != null) {
                            try {
                                File f = new File(Uri.decode(owner.sharedUri).replace("file://", ""));
                                // Images are sent from where they are, with no copy into an app
                                // folder, unlike the video, audio and PDF paths.
                                com.google.firebase.messaging.AppCallback builder = new com.google.firebase.messaging.AppCallback(26);
                                builder.setTarget(nick);
                                builder.setGroup(isGroup);
                                builder.setMediaPath(f.getPath());
                                builder.setMimeType(owner.sharedMime);
                                // File.length returns 0 for a file that does not exist, so such a
                                // file is sent with size 0 rather than failing here.
                                builder.setMediaSize((int) f.length());
                                builder.setMediaType(1);
                                builder.setDownloaded();
                                builder.setText(f.getName());
                                builder.setSender(owner.controller.getOwnNick());
                                ChatMessage msg = (ChatMessage) builder.b;
                                // The sequence is assigned only after every field is set and just
                                // before the controller receives the message.
                                msg.assignSequence();
                                owner.controller.sendMessage(msg, false);
                                // Opening the chat has its own try because the message is already
                                // sent; a failure here is only logged.
                                try {
                                    owner.openPrivateMessage(nick, isGroup);
                                    break;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    break;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Toast.makeText(owner, "Arquivo inv\u00e1lido", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        } else if (owner.sharedUris != null) {
                            // Each path becomes its own message; an exception for one path is
                            // swallowed and the loop moves on to the next.
                            for (String path : (Set<String>) owner.sharedUris) {
                                try {
                                    File f2 = new File(Uri.decode(path).replace("file://", ""));
                                    com.google.firebase.messaging.AppCallback imgBuilder = new com.google.firebase.messaging.AppCallback(26);
                                    imgBuilder.setTarget(nick);
                                    imgBuilder.setGroup(isGroup);
                                    imgBuilder.setMediaPath(f2.getPath());
                                    imgBuilder.setMimeType(owner.sharedMime);
                                    imgBuilder.setMediaSize((int) f2.length());
                                    imgBuilder.setMediaType(1);
                                    imgBuilder.setDownloaded();
                                    imgBuilder.setText(f2.getName());
                                    imgBuilder.setSender(owner.controller.getOwnNick());
                                    ChatMessage imgMsg = (ChatMessage) imgBuilder.b;
                                    imgMsg.assignSequence();
                                    owner.controller.sendMessage(imgMsg, false);
                                } catch (Exception ignored) {
                                }
                            }
                            // The chat opens once after the loop, even if every path failed.
                            try {
                                owner.openPrivateMessage(nick, isGroup);
                                break;
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        } else {
                            break;
                        }
                    } else if (!owner.sharedMime.startsWith("audio/")) {
                        if (owner.sharedMime.startsWith("video/")) {
                            // Only the single sharedUri is used for video; sharedUris is not read
                            // on this path.
                            String video = owner.sharedUri;
                            if (video != null) {
                                // This path is used as given, without Uri.decode or removal of the
                                // file scheme.
                                File videoFile = new File(video);
                                String folder = FileUtils.getVideosFolder(owner);
                                File vidDir = new File(folder);
                                vidDir.mkdirs();
                                // The copy is named after the sender's own nick and the uptime,
                                // always with an mp4 extension; own nick "user" and uptime 1234
                                // give "user_1234.mp4".
                                String vidName = String.format("%s_%d.%s", owner.controller.getOwnNick(),
                                        ChatController.instance.getUptime(),
                                        "mp4");
                                File vidDest = new File(vidDir, vidName);
                                File src = videoFile;
                                // This is a plain string prefix test: a file already under the
                                // videos folder is sent in place, and any other file is copied in
                                // first.
                                if (!video.startsWith(folder)) {
                                    try {
                                        FileUtils.copyFile(videoFile, vidDest);
                                        // After a successful copy, the source is deleted only when
                                        // its path contains the transcode marker; other source
                                        // files are kept.
                                        if (videoFile.getAbsolutePath().contains("myiptv_transcode_file")) {
                                            videoFile.delete();
                                        }
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                        break;
                                    }
                                    // From here on, the message points at the copy, not the
                                    // original.
                                    src = vidDest;
                                }
                                // The duration is read from the file that is actually sent, after
                                // any copy.
                                int dur = FileUtils.getVideoDurationSeconds(src);
                                com.google.firebase.messaging.AppCallback vidBuilder = new com.google.firebase.messaging.AppCallback(26);
                                vidBuilder.setTarget(nick);
                                vidBuilder.setGroup(isGroup);
                                vidBuilder.setMediaPath(src.getPath());
                                vidBuilder.setMediaSize((int) src.length());
                                vidBuilder.setMediaType(3);
                                ((ChatMessage) vidBuilder.b).mediaDuration = dur;
                                vidBuilder.setDownloaded();
                                vidBuilder.setText(src.getName());
                                vidBuilder.setSender(owner.controller.getOwnNick());
                                ChatMessage vidMsg = (ChatMessage) vidBuilder.b;
                                vidMsg.assignSequence();
                                owner.controller.sendMessage(vidMsg, false);
                                try {
                                    owner.openPrivateMessage(nick, isGroup);
                                    break;
                                } catch (Exception e4) {
                                    e4.printStackTrace();
                                    break;
                                }
                            } else {
                                break;
                            }
                        } else if (owner.sharedMime.startsWith("text/plain")) {
                            try {
                                Intent intent = new Intent(owner, MyPrivateMessageActivity.class);
                                intent.putExtra("EXTRA_TARGET_USER", nick);
                                intent.putExtra("EXTRA_IS_GROUP", isGroup);
                                intent.putExtra("EXTRA_MESSAGE", owner.sharedText);
                                owner.startActivity(intent);
                                break;
                            } catch (Exception e5) {
                                e5.printStackTrace();
                                break;
                            }
                        } else if (!owner.sharedMime.startsWith("application/pdf")) {
                            break;
                        } else {
                            // MimeTypeMap returns null when the platform has no extension for the
                            // type; that case shows the toast and sends nothing.
                            String ext2 = MimeTypeMap.getSingleton().getExtensionFromMimeType(owner.sharedMime);
                            if (ext2 != null) {
                                File f3 = new File(Uri.decode(owner.sharedUri).replace("file://", ""));
                                // PDFs are copied into the folder from getAudioFolder, the same
                                // folder the audio path uses.
                                String folder2 = FileUtils.getAudioFolder(owner);
                                File f4 = new File(folder2);
                                f4.mkdirs();
                                // Unlike the video name, this one uses the target nick; target
                                // "room1", uptime 50 and extension "pdf" give "room1_50.pdf".
                                File f5 = new File(f4, String.format("%s_%d.%s", nick,
                                        ChatController.instance.getUptime(), ext2));
                                File f6 = f3;
                                // As with video, a file already inside the folder is sent in
                                // place; here the source is never deleted after copying.
                                if (!f3.getPath().startsWith(folder2)) {
                                    try {
                                        FileUtils.copyFile(f3, f5);
                                        f6 = f5;
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                        break;
                                    }
                                }
                                com.google.firebase.messaging.AppCallback docBuilder = new com.google.firebase.messaging.AppCallback(26);
                                docBuilder.setTarget(nick);
                                docBuilder.setGroup(isGroup);
                                docBuilder.setMediaPath(f6.getPath());
                                docBuilder.setMediaSize((int) f6.length());
                                docBuilder.setMediaType(5);
                                docBuilder.setDownloaded();
                                docBuilder.setText(f6.getName());
                                docBuilder.setSender(owner.controller.getOwnNick());
                                ChatMessage docMsg = (ChatMessage) docBuilder.b;
                                docMsg.assignSequence();
                                owner.controller.sendMessage(docMsg, false);
                                // A failure to open the chat is logged, and control reaches the
                                // break after the mode 0 block.
                                try {
                                    owner.openPrivateMessage(nick, isGroup);
                                    break;
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            } else {
                                Toast.makeText(owner, "Arquivo inv\u00e1lido", Toast.LENGTH_SHORT).show();
                                break;
                            }
                        }
                    } else {
                        // Audio path, reached when the MIME type starts with "audio/"; it copies
                        // files the same way as the PDF path but also records a duration.
                        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(owner.sharedMime);
                        if (ext != null) {
                            File src2 = new File(Uri.decode(owner.sharedUri).replace("file://", ""));
                            String folder3 = FileUtils.getAudioFolder(owner);
                            File dir = new File(folder3);
                            dir.mkdirs();
                            File dest = new File(dir, String.format("%s_%d.%s", nick,
                                    ChatController.instance.getUptime(), ext));
                            File src3 = src2;
                            if (!src2.getPath().startsWith(folder3)) {
                                try {
                                    FileUtils.copyFile(src2, dest);
                                    src3 = dest;
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                    break;
                                }
                            }
                            // The same duration helper used for video is applied to the audio file
                            // that is sent.
                            int dur2 = FileUtils.getVideoDurationSeconds(src3);
                            com.google.firebase.messaging.AppCallback audioBuilder = new com.google.firebase.messaging.AppCallback(26);
                            audioBuilder.setTarget(nick);
                            audioBuilder.setGroup(isGroup);
                            audioBuilder.setMediaPath(src3.getPath());
                            audioBuilder.setMimeType(owner.sharedMime);
                            audioBuilder.setMediaSize((int) src3.length());
                            audioBuilder.setMediaType(2);
                            ((ChatMessage) audioBuilder.b).mediaDuration = dur2;
                            audioBuilder.setDownloaded();
                            audioBuilder.setText(src3.getName());
                            audioBuilder.setSender(owner.controller.getOwnNick());
                            ChatMessage audioMsg = (ChatMessage) audioBuilder.b;
                            audioMsg.assignSequence();
                            owner.controller.sendMessage(audioMsg, false);
                            try {
                                owner.openPrivateMessage(nick, isGroup);
                                break;
                            } catch (Exception e7) {
                                e7.printStackTrace();
                            }
                        } else {
                            Toast.makeText(owner, "Arquivo inv\u00e1lido", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                // Default mode: shows a message returned by the launched activity.
                ActivityResult result2 = (ActivityResult) output;
                if (result2.getResultCode() == Activity.RESULT_OK) {
                    Intent data2 = result2.getData();
                    String title = data2.getStringExtra("title");
                    String message = data2.getStringExtra("message");
                    // The message is required, while the title is optional; with no message, the
                    // previous dialog is left untouched.
                    if (message == null || message.isEmpty()) {
                        break;
                    }
                    // The old dialog is dismissed first, so at most one dialog is held in
                    // currentDialog.
                    if (owner.currentDialog != null) {
                        owner.currentDialog.dismiss();
                    }
                    try {
                        owner.currentDialog = new AlertDialog.Builder(owner)
                                .setMessage(message)
                                .setPositiveButton(R.string.close, new DialogClickListener3(owner, 1))
                                .create();
                        // The title is only set when it is present and non-empty, so a missing
                        // title gives a message-only dialog.
                        if (title != null && !title.isEmpty()) {
                            owner.currentDialog.setTitle(title);
                        }
                        // The dialog is stored even when the activity is gone, but it is only
                        // shown while the activity is alive.
                        if (!owner.isActivityGone()) {
                            owner.currentDialog.show();
                            break;
                        } else {
                            break;
                        }
                    } catch (Exception ignored2) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }
    }
}
