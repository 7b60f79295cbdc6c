/*
 * Turns an incoming intent into controller state and stored preferences, then hands off to
 * MyInitActivity and finishes. Shared text, images, video, audio and PDFs are copied into cache
 * and recorded under action_send, mime and a location key in the MyIPTVPrefsFile preferences. A
 * data URI is checked against legacy domains and then routed through one ordered chain of host
 * prefixes and URL substrings. Channel links end in ChatController.instance.setChannel, often via
 * handleChannelLink, while group and share invites post to the server through the controller's
 * data store. The invite-cancel extra suppresses channel switching and the final launch.
 */
package tv.ip.my.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AppCompatActivity;
import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ResponseHandler;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.model.CallRequest;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NotificationType;

public class MyUriActivity extends AppCompatActivity {
    /**
     * Normalises a channel name from a link, switches the controller to it and remembers a
     * non-empty password. Any exception ends the method silently, leaving whatever steps already
     * ran in effect.
     */
    public final void handleChannelLink(String param, String password) {
        try {
            // Null or empty names leave the current channel untouched.
            if (param == null || param.isEmpty()) {
                return;
            }

            // A leading "#" is stripped first, so "#news" becomes "news" before the suffix rule.
            if (param.startsWith("#")) {
                param = param.substring(1);
            }

            // A trailing "-" is dropped; otherwise the "-p" suffix is ensured.
            if (param.endsWith("-")) {
                // E.g. "news-" becomes "news".
                param = param.substring(0, param.length() - 1);
            } else if (!param.endsWith("-p")) {
                // E.g. "#news" ends up as "news-p", while "news-p" is left unchanged.
                param = param + "-p";
            }

            String myUsername = ChatController.instance.username;
            // When the normalised name differs from the current username, ignoring case, listeners
            // are flushed and callState set to 4 before setChannel; a null username skips this
            // reset.
            if (myUsername != null && !myUsername.equalsIgnoreCase(param)) {
                ChatController.instance.flushListeners();
                ChatController.instance.callState = 4;
            }

            ChatController.instance.setChannel(param);

            // Only a non-empty password is stored, under last_password; an empty one keeps any
            // earlier value.
            if (password != null && !password.isEmpty()) {
                SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putString("last_password", password);
                editor.apply();
            }
        } catch (Exception ignored) {
        }
    }

    public final void showSharingToast() {
        // Uses the application context, so the toast is not tied to this activity, which finishes
        // at the end of onCreate.
        Toast.makeText(ChatController.instance.application, "Compartilhando com " + getString(R.string.app_name) + ". Aguarde!", Toast.LENGTH_LONG).show();
    }

    public final void showUnsupportedToast() {
        Toast.makeText(ChatController.instance.application, "Esta vers\u00e3o do " + getString(R.string.app_name) + " n\u00e3o suporta este recurso!", Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uri);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        String action = intent.getAction();
        String type = intent.getType();

        // Shares need both a SEND action and a MIME type; the type picks the branch, and each
        // successful branch records action_send, the original MIME type and the content location
        // in preferences.
        if ("android.intent.action.SEND".equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                // Text is recorded only when canStartStreaming() allows it; special users get the
                // unsupported toast instead, and a missing text extra writes nothing.
                if (ChatController.instance.canStartStreaming()) {
                    if (ChatController.instance.settings.isSpecialUser) {
                        showUnsupportedToast();
                    } else {
                        String text = intent.getStringExtra("android.intent.extra.TEXT");
                        if (text != null) {
                            SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                            editor.putBoolean("action_send", true);
                            editor.putString("mime", intent.getType());
                            editor.putString("shared_text", text);
                            editor.apply();
                        }
                    }
                }
            } else if (type.startsWith("image/")) {
                // When canSendAttachments() returns true the share ends with the unsupported
                // toast; otherwise the image is handled only if canStartStreaming() allows it.
                if (ChatController.instance.settings.canSendAttachments()) {
                    showUnsupportedToast();
                } else {
                    if (ChatController.instance.canStartStreaming()) {
                        showSharingToast();
                        Uri imageUri = intent.getParcelableExtra("android.intent.extra.STREAM");
                        if (imageUri != null) {
                            // The stream is first copied into external cache as cacheFile.tmp; a
                            // null file means nothing is recorded.
                            File file = FileUtils.copyUriToExternalCache(this, imageUri, "cacheFile.tmp");
                            if (file != null) {
                                // The copy becomes a cached image built with the current session
                                // and image/jpeg, then the temporary copy is deleted; the path
                                // returned by cacheRemoteImage is what gets stored.
                                String img = FileUtils.cacheRemoteImage(this, file.getPath(), ChatController.instance.getSession(), "image/jpeg");
                                file.delete();
                                SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("action_send", true);
                                editor.putString("mime", intent.getType());
                                editor.putString("shared_uri", img);
                                editor.apply();
                            }
                        }
                    }
                }
            } else if (type.startsWith("video/")) {
                if (ChatController.instance.settings.canSendAttachments()) {
                    showUnsupportedToast();
                } else {
                    if (ChatController.instance.canStartStreaming()) {
                        showSharingToast();
                        Uri videoUri = intent.getParcelableExtra("android.intent.extra.STREAM");
                        if (videoUri != null) {
                            // Unlike images, video is stored as the cacheFile.mp4 copy itself and
                            // that file is kept, since its path is what goes into shared_uri.
                            File file = FileUtils.copyUriToExternalCache(this, videoUri, "cacheFile.mp4");
                            if (file != null) {
                                SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("action_send", true);
                                editor.putString("mime", intent.getType());
                                editor.putString("shared_uri", file.getPath());
                                editor.apply();
                            }
                        }
                    }
                }
            } else if (type.startsWith("audio/")) {
                if (ChatController.instance.settings.canSendAttachments()) {
                    showUnsupportedToast();
                } else {
                    if (ChatController.instance.canStartStreaming()) {
                        showSharingToast();
                        // The extension is looked up only to check that Android knows the MIME
                        // type; an unknown type stops with the invalid-file toast, after the
                        // sharing toast has already shown.
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(intent.getType());
                        if (extension == null) {
                            Toast.makeText(this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                        } else {
                            Uri fileUri = intent.getParcelableExtra("android.intent.extra.STREAM");
                            if (fileUri != null) {
                                // Audio is copied as cacheFile.tmp and kept; within this code its
                                // format is recorded only through the mime entry.
                                File file = FileUtils.copyUriToExternalCache(this, fileUri, "cacheFile.tmp");
                                if (file != null) {
                                    SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("action_send", true);
                                    editor.putString("mime", intent.getType());
                                    editor.putString("shared_uri", file.getPath());
                                    editor.apply();
                                }
                            }
                        }
                    }
                }
            } else if (type.startsWith("application/pdf")) {
                if (ChatController.instance.settings.canSendAttachments()) {
                    showUnsupportedToast();
                } else {
                    if (ChatController.instance.canStartStreaming()) {
                        showSharingToast();
                        // Same check as for audio; PDFs then follow the audio steps exactly,
                        // including the cacheFile.tmp name.
                        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(intent.getType());
                        if (extension == null) {
                            Toast.makeText(this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                        } else {
                            Uri fileUri = intent.getParcelableExtra("android.intent.extra.STREAM");
                            if (fileUri != null) {
                                File file = FileUtils.copyUriToExternalCache(this, fileUri, "cacheFile.tmp");
                                if (file != null) {
                                    SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                                    editor.putBoolean("action_send", true);
                                    editor.putString("mime", intent.getType());
                                    editor.putString("shared_uri", file.getPath());
                                    editor.apply();
                                }
                            }
                        }
                    }
                }
            } else {
                // Any other MIME type is rejected with a toast and nothing is stored.
                Toast.makeText(this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
            }
        } else if ("android.intent.action.SEND_MULTIPLE".equals(action) && type != null) {
            // Multiple shares are accepted only for images; every other type gets the invalid-file
            // toast.
            if (type.startsWith("image/")) {
                if (ChatController.instance.settings.canSendAttachments()) {
                    showUnsupportedToast();
                } else {
                    if (ChatController.instance.canStartStreaming()) {
                        showSharingToast();
                        ArrayList<Parcelable> uris = intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                        if (uris != null) {
                            // A set, so identical cached paths collapse into one entry; it is
                            // saved only if at least one image was copied, and under shared_uris
                            // rather than shared_uri.
                            Set<String> files = new HashSet<>();
                            for (Parcelable p : uris) {
                                // Each stream goes through the same copy, cache and delete steps
                                // as a single shared image.
                                Uri imageUri = (Uri) p;
                                File file = FileUtils.copyUriToExternalCache(this, imageUri, "cacheFile.tmp");
                                if (file != null) {
                                    String img = FileUtils.cacheRemoteImage(this, file.getPath(), ChatController.instance.getSession(), "image/jpeg");
                                    files.add(img);
                                    file.delete();
                                }
                            }
                            if (!files.isEmpty()) {
                                SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("action_send", true);
                                editor.putString("mime", intent.getType());
                                editor.putStringSet("shared_uris", files);
                                editor.apply();
                            }
                        }
                    }
                }
            } else {
                Toast.makeText(this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
            }
        }

        // Read once before any link handling; when true, channel switching in the transmission and
        // sns_join branches and the final MyInitActivity launch are skipped, while the invite
        // notification is still cleaned up.
        boolean inviteCancel = intent.getBooleanExtra("EXTRA_INVITE_CANCEL", false);

        if (uri != null) {
            String host = uri.getHost();
            if (host == null) {
                // An empty host keeps the startsWith checks below from failing on links without a
                // host.
                host = "";
            }
            List<String> params = uri.getPathSegments();

            List<String> appLinksOldDomains = new ArrayList<>();
            try {
                // Legacy domains come from resources; if loading throws, the list stays empty and
                // no host counts as legacy.
                String[] arrayLinks = getResources().getStringArray(R.array.legacy_app_link_domains);
                appLinksOldDomains = Collections.synchronizedList(new ArrayList<>(Arrays.asList(arrayLinks)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Legacy links need at least two path segments, a key and a name, with an optional
            // third as password. This check stands outside the chain below, so the same link is
            // still matched against the host and substring rules afterwards.
            if (appLinksOldDomains.contains(host)) {
                if (params.size() > 1) {
                    String key = params.get(0);
                    String name = params.get(1);
                    String password = "";
                    if (params.size() > 2) {
                        password = params.get(2);
                    }

                    // Only "room" and "channel" keys act; room links are refused with the
                    // unsupported toast and any other key is ignored.
                    switch (key) {
                        case "room":
                            if (name != null) {
                                showUnsupportedToast();
                            }
                            break;
                        case "channel":
                            handleChannelLink(name, password);
                            break;
                    }
                }
            }

            // The branches form one chain checked in order, so a link matching an earlier rule
            // never reaches a later one; e.g. a URL containing both share/invite and friend is
            // handled as an invite.
            if (InviteNotifier.isDeeplink(uri)) {
                // Invite deep links need no handling here.
            } else if (host.startsWith("chat.") || host.startsWith("groups.")) {
                // Group invites need a first path segment and an unrestricted account; special
                // users are skipped silently.
                if (params.size() > 0 && !ChatController.instance.settings.isRestricted()) {
                    String inviteCode = params.get(0);
                    ChatController controller = ChatController.instance;
                    if (!controller.settings.isSpecialUser) {
                        // Stored credentials are refreshed before the data store's deviceId and
                        // sessionToken are read.
                        controller.updateStoredCredentials();
                        NotificationClient dataStore = ChatController.instance.dataStore;
                        ResponseHandler joinGroupHandler = new ResponseHandler(controller, 2);
                        String deviceId = dataStore.deviceId;
                        if (deviceId != null && dataStore.sessionToken != null) {
                            if (inviteCode != null) {
                                // Posts {"token": inviteCode} as JSON to the device's group join
                                // path; the reply goes to the ResponseHandler built above.
                                String path = String.format("/device/%s/group/member/join", deviceId);
                                JSONObject body = new JSONObject();
                                try {
                                    body.put("token", inviteCode);
                                    dataStore.post(null, path,
                                            okhttp3.RequestBody.create(body.toString(),
                                            BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_JOIN_GROUP, joinGroupHandler);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Without device id or session token no request is sent and the
                            // listener is told credentials are missing.
                            dataStore.listener.onMissingCredentials();
                        }
                    }
                }
            } else if (host.startsWith("get.") || host.startsWith("baixe.")) {
                // Download links need no handling here.
            } else if (host.startsWith("watch.") || host.startsWith("assista.")) {
                if (params.size() > 0) {
                    // Watch links carry the channel in the first segment and an optional password
                    // in the second; an empty password leaves the stored one alone, since
                    // handleChannelLink ignores it.
                    handleChannelLink(params.get(0), params.size() > 1 ? params.get(1) : "");
                }
            } else if (host.startsWith("call.")) {
                // Call links need no handling here.
            } else if (host.startsWith("videocall.")) {
                // Video call links need no handling here.
            } else if (uri.toString().contains("share/channel") || uri.toString().contains("share/call") || uri.toString().contains("share/videocall")) {
                // Path segment 1 is the channel and segment 2, when present, the password; unlike
                // handleChannelLink, no "#" or suffix normalisation is applied. Other segment
                // counts change no channel but still set audioOnly below.
                if (params.size() == 3) {
                    String myUsername = ChatController.instance.username;
                    if (myUsername != null && !myUsername.equalsIgnoreCase(params.get(1))) {
                        ChatController.instance.flushListeners();
                        ChatController.instance.callState = 4;
                    }

                    ChatController.instance.setChannel(params.get(1));

                    SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                    editor.putString("last_password", params.get(2));
                    editor.apply();
                } else if (params.size() == 2) {
                    String myUsername = ChatController.instance.username;
                    if (myUsername != null && !myUsername.equalsIgnoreCase(params.get(1))) {
                        ChatController.instance.flushListeners();
                        ChatController.instance.callState = 4;
                    }

                    ChatController.instance.setChannel(params.get(1));
                }

                // share/call sets audioOnly and share/videocall clears it, while share/channel
                // leaves it as it was; "share/videocall" does not contain "share/call", so the two
                // tests never overlap.
                if (uri.toString().contains("share/call")) {
                    ChatController.instance.audioOnly = true;
                } else if (uri.toString().contains("share/videocall")) {
                    ChatController.instance.audioOnly = false;
                }
            } else if (uri.toString().contains("share/invite")) {
                // The last path segment is the invite token.
                String token = uri.getLastPathSegment();
                ChatController controller = ChatController.instance;
                if (!controller.settings.isSpecialUser) {
                    controller.updateStoredCredentials();
                    ResponseHandler shareInviteResponseHandler = new ResponseHandler(controller, 1);
                    NotificationClient shareInviteDataStore = controller.dataStore;
                    String deviceId = shareInviteDataStore.deviceId;
                    if (deviceId != null && shareInviteDataStore.sessionToken != null) {
                        if (token != null) {
                            // Posts the token with follower and following both true to the
                            // device's relation path, reporting missing credentials the same way
                            // as group joins.
                            String path = String.format("/device/%s/relation", deviceId);
                            JSONObject body = new JSONObject();
                            try {
                                body.put("token", token);
                                body.put("follower", true);
                                body.put("following", true);
                                shareInviteDataStore.post(null, path,
                                        okhttp3.RequestBody.create(body.toString(),
                                        BaseApiClient.jsonMediaType()),
                                        NotificationType.NOTIFICATION_SET_FRIEND, shareInviteResponseHandler);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        shareInviteDataStore.listener.onMissingCredentials();
                    }
                }
            } else if (uri.toString().contains("friend")) {
                // Only a flag is stored; no request is made here.
                getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("open_friends_notificationss", true).apply();
            } else if (uri.toString().contains("transmission")) {
                // The invite id comes from the intent extra, while channel and pwd come from the
                // URL query.
                String id = intent.getStringExtra("EXTRA_INVITE_ID");
                String channel = uri.getQueryParameter("channel");
                SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                String pwd = uri.getQueryParameter("pwd");
                if (!inviteCancel) {
                    ChatController.instance.setChannel(channel);
                    // A missing pwd or the literal text "null", in any letter case, leaves
                    // last_password unchanged.
                    if (pwd != null && !pwd.equalsIgnoreCase("null")) {
                        editor.putString("last_password", pwd);
                    }

                    CallRequest request = ChatDatabase.instance.getInviteById(id);
                    if (request != null) {
                        // audioMode 2 sets audioOnly, 3 clears it, and any other mode flushes
                        // listeners and sets callState to 4 instead; with no stored invite none of
                        // these happen.
                        if (request.audioMode == 2) {
                            ChatController.instance.audioOnly = true;
                        } else if (request.audioMode == 3) {
                            ChatController.instance.audioOnly = false;
                        } else {
                            ChatController.instance.flushListeners();
                            ChatController.instance.callState = 4;
                        }
                    }
                }

                if (id != null) {
                    NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    // NotificationManager.cancel only matches a notification posted under this
                    // same id.hashCode() value.
                    nMgr.cancel(id.hashCode());
                    // The invite is marked done and then re-read, so the check below sees the
                    // stored record after that update.
                    ChatDatabase.instance.markInviteDone(id);
                    editor.putString("notification_id", id);
                    CallRequest request = ChatDatabase.instance.getInviteById(id);

                    try {
                        // Only modes 2 and 3 end the call, passing the cancel flag through; any
                        // exception from this check or from endCall is ignored.
                        if (request.audioMode == 2 || request.audioMode == 3) {
                            ChatController.instance.endCall(inviteCancel, false);
                        }
                    } catch (Exception ignored) {
                    }
                }
                // One apply commits last_password and notification_id together.
                editor.apply();
            } else if (uri.toString().contains("privmsg")) {
                // The target query parameter is stored as open_privmsg; a missing target passes
                // null, which removes the key.
                String jid = uri.getQueryParameter("target");
                SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putString("open_privmsg", jid);
                editor.apply();
            } else if (uri.toString().contains("conversations")) {
                getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("open_conversations", true).apply();
            } else if (uri.toString().contains("sns_join")) {
                // Same channel and password steps as transmission, without the invite lookup or
                // notification cleanup.
                String channel = uri.getQueryParameter("channel");
                String pwd = uri.getQueryParameter("pwd");
                if (!inviteCancel) {
                    ChatController.instance.setChannel(channel);
                    if (pwd != null && !pwd.equalsIgnoreCase("null")) {
                        SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                        editor.putString("last_password", pwd);
                        editor.apply();
                    }
                }
            } else if (uri.toString().contains("sns_read")) {
                getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("open_notifications", true).apply();
            }
        }

        // Unless the link cancels an invite, MyInitActivity is started as a launcher main intent;
        // this activity finishes either way.
        if (!inviteCancel) {
            Intent it = new Intent(this, MyInitActivity.class);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            it.setAction(Intent.ACTION_MAIN);
            startActivity(it);
        }
        finish();
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
