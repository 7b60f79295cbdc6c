package tv.ip.my.activities;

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

public final class ActivityResultHandler implements ActivityResultCallback {

    public final int mode;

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
                if (result.getResultCode() == -1) {
                    Intent data = result.getData();
                    String nick = data.getStringExtra("nick");
                    data.getStringExtra("name");
                    boolean isGroup = data.getBooleanExtra("IS_GROUP", false);
                    if (nick == null || nick.isEmpty() || owner.sharedMime == null || owner.sharedMime.isEmpty()) {
                        break;
                    }
                    if (owner.sharedMime.startsWith("image/")) {
                        if (owner.sharedUri != null) {
                            try {
                                File f = new File(Uri.decode(owner.sharedUri).replace("file://", ""));
                                com.google.firebase.messaging.v builder = new com.google.firebase.messaging.v(26);
                                builder.B(nick);
                                builder.t(isGroup);
                                builder.w(f.getPath());
                                builder.y(owner.sharedMime);
                                builder.v((int) f.length());
                                builder.D(1);
                                builder.E();
                                builder.x(f.getName());
                                builder.z(owner.controller.getOwnNick());
                                ChatMessage msg = (ChatMessage) builder.b;
                                msg.assignSequence();
                                owner.controller.sendMessage(msg, false);
                                try {
                                    owner.openPrivateMessage(nick, isGroup);
                                    break;
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                    break;
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                Toast.makeText(owner, "Arquivo inv\u00e1lido", 0).show();
                                break;
                            }
                        } else if (owner.sharedUris != null) {
                            for (String path : (Set<String>) owner.sharedUris) {
                                try {
                                    File f2 = new File(Uri.decode(path).replace("file://", ""));
                                    com.google.firebase.messaging.v imgBuilder = new com.google.firebase.messaging.v(26);
                                    imgBuilder.B(nick);
                                    imgBuilder.t(isGroup);
                                    imgBuilder.w(f2.getPath());
                                    imgBuilder.y(owner.sharedMime);
                                    imgBuilder.v((int) f2.length());
                                    imgBuilder.D(1);
                                    imgBuilder.E();
                                    imgBuilder.x(f2.getName());
                                    imgBuilder.z(owner.controller.getOwnNick());
                                    ChatMessage imgMsg = (ChatMessage) imgBuilder.b;
                                    imgMsg.assignSequence();
                                    owner.controller.sendMessage(imgMsg, false);
                                } catch (Exception ignored) {
                                }
                            }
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
                            String video = owner.sharedUri;
                            if (video != null) {
                                File videoFile = new File(video);
                                String folder = FileUtils.getVideosFolder(owner);
                                File vidDir = new File(folder);
                                vidDir.mkdirs();
                                String vidName = String.format("%s_%d.%s", owner.controller.getOwnNick(),
                                        ChatController.instance.getUptime(),
                                        "mp4");
                                File vidDest = new File(vidDir, vidName);
                                File src = videoFile;
                                if (!video.startsWith(folder)) {
                                    try {
                                        FileUtils.copyFile(videoFile, vidDest);
                                        if (videoFile.getAbsolutePath().contains("myiptv_transcode_file")) {
                                            videoFile.delete();
                                        }
                                    } catch (IOException ex) {
                                        ex.printStackTrace();
                                        break;
                                    }
                                    src = vidDest;
                                }
                                int dur = FileUtils.getVideoDurationSeconds(src);
                                com.google.firebase.messaging.v vidBuilder = new com.google.firebase.messaging.v(26);
                                vidBuilder.B(nick);
                                vidBuilder.t(isGroup);
                                vidBuilder.w(src.getPath());
                                vidBuilder.v((int) src.length());
                                vidBuilder.D(3);
                                ((ChatMessage) vidBuilder.b).mediaDuration = dur;
                                vidBuilder.E();
                                vidBuilder.x(src.getName());
                                vidBuilder.z(owner.controller.getOwnNick());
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
                            String ext2 = MimeTypeMap.getSingleton().getExtensionFromMimeType(owner.sharedMime);
                            if (ext2 != null) {
                                File f3 = new File(Uri.decode(owner.sharedUri).replace("file://", ""));
                                String folder2 = FileUtils.getAudioFolder(owner);
                                File f4 = new File(folder2);
                                f4.mkdirs();
                                File f5 = new File(f4, String.format("%s_%d.%s", nick,
                                        ChatController.instance.getUptime(), ext2));
                                File f6 = f3;
                                if (!f3.getPath().startsWith(folder2)) {
                                    try {
                                        FileUtils.copyFile(f3, f5);
                                        f6 = f5;
                                    } catch (IOException e2) {
                                        e2.printStackTrace();
                                        break;
                                    }
                                }
                                com.google.firebase.messaging.v docBuilder = new com.google.firebase.messaging.v(26);
                                docBuilder.B(nick);
                                docBuilder.t(isGroup);
                                docBuilder.w(f6.getPath());
                                docBuilder.v((int) f6.length());
                                docBuilder.D(5);
                                docBuilder.E();
                                docBuilder.x(f6.getName());
                                docBuilder.z(owner.controller.getOwnNick());
                                ChatMessage docMsg = (ChatMessage) docBuilder.b;
                                docMsg.assignSequence();
                                owner.controller.sendMessage(docMsg, false);
                                try {
                                    owner.openPrivateMessage(nick, isGroup);
                                    break;
                                } catch (Exception e6) {
                                    e6.printStackTrace();
                                }
                            } else {
                                Toast.makeText(owner, "Arquivo inv\u00e1lido", 0).show();
                                break;
                            }
                        }
                    } else {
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
                            int dur2 = FileUtils.getVideoDurationSeconds(src3);
                            com.google.firebase.messaging.v audioBuilder = new com.google.firebase.messaging.v(26);
                            audioBuilder.B(nick);
                            audioBuilder.t(isGroup);
                            audioBuilder.w(src3.getPath());
                            audioBuilder.y(owner.sharedMime);
                            audioBuilder.v((int) src3.length());
                            audioBuilder.D(2);
                            ((ChatMessage) audioBuilder.b).mediaDuration = dur2;
                            audioBuilder.E();
                            audioBuilder.x(src3.getName());
                            audioBuilder.z(owner.controller.getOwnNick());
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
                            Toast.makeText(owner, "Arquivo inv\u00e1lido", 0).show();
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                ActivityResult result2 = (ActivityResult) output;
                if (result2.getResultCode() == -1) {
                    Intent data2 = result2.getData();
                    String title = data2.getStringExtra("title");
                    String message = data2.getStringExtra("message");
                    if (message == null || message.isEmpty()) {
                        break;
                    }
                    if (owner.invalidInviteDialog != null) {
                        owner.invalidInviteDialog.dismiss();
                    }
                    try {
                        owner.invalidInviteDialog = new AlertDialog.Builder(owner)
                                .setMessage(message)
                                .setPositiveButton(R.string.close, new DialogClickListener3(owner, 1))
                                .create();
                        if (title != null && !title.isEmpty()) {
                            owner.invalidInviteDialog.setTitle(title);
                        }
                        if (!owner.isActivityGone()) {
                            owner.invalidInviteDialog.show();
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
