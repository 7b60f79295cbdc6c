/*
 * Receives Firebase Cloud Messaging data messages and splits them by their service field. For
 * messages not marked as sns, a nested push JSON string is flattened into one object. Call, cancel
 * and activity pushes are then handed whole to ChatController on the main thread, while other
 * pushes, apart from some change-nick ones, end in a restart of message polling. Sns messages for
 * a subscribed topic, while logged in, are stored as invites and raised as a system notification
 * that opens MyUriActivity through a tvipbox URI. Token changes and dropped messages are also
 * routed back to ChatController, and subscription results land in SubscriptionCallback.
 */
package tv.ip.my.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.MyUriActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        String service = null;
        if (data.containsKey("service")) service  = (String) data.getOrDefault("service", null);

        // A message with no service key, or with any value other than sns in any letter case,
        // takes the push path.
        if (service == null || !service.equalsIgnoreCase("sns")) {
            try {
                // FCM data values are all strings, so nested objects arrive as JSON text and are
                // parsed again below.
                JSONObject mainObj = new JSONObject(data);

                if (mainObj.has("push")) {
                    // The push value is itself JSON text. Its sequence, id, type and ts are copied
                    // to the top level, with ts as a long, and the push key is removed, so the
                    // controller sees one flat object.
                    JSONObject pushContent = new JSONObject(mainObj.getString("push"));

                    if (pushContent.has("sequence")) {
                        mainObj.put("sequence", pushContent.getString("sequence"));
                    }
                    if (pushContent.has("id")) {
                        mainObj.put("id", pushContent.getString("id"));
                    }
                    if (pushContent.has("type")) {
                        mainObj.put("type", pushContent.getString("type"));
                    }
                    if (pushContent.has("ts")) {
                        mainObj.put("ts", pushContent.getLong("ts"));
                    }

                    mainObj.remove("push");

                    // The check ignores case, so a push type of "CALL" also matches here.
                    if (pushContent.optString("type", "").equalsIgnoreCase("call") ||
                            pushContent.optString("type", "").equalsIgnoreCase("cancel") ||
                            pushContent.optString("type", "").equalsIgnoreCase("activity")) {
                        // Each of these keys holds JSON text, which is replaced by the parsed
                        // object (contact, proposal, link) or array (location, members). Text that
                        // does not parse throws JSONException, and the catch below then restarts
                        // polling instead.
                        if (mainObj.has("contact")) {
                            JSONObject contentObj = new JSONObject(mainObj.getString("contact"));

                            mainObj.remove("contact");
                            mainObj.put("contact", contentObj);
                        }

                        if (mainObj.has("proposal")) {
                            JSONObject contentObj = new JSONObject(mainObj.getString("proposal"));

                            mainObj.remove("proposal");
                            mainObj.put("proposal", contentObj);
                        }

                        if (mainObj.has("link")) {
                            JSONObject contentObj = new JSONObject(mainObj.getString("link"));

                            mainObj.remove("link");
                            mainObj.put("link", contentObj);
                        }

                        if (mainObj.has("location")) {
                            JSONArray contentObj = new JSONArray(mainObj.getString("location"));

                            mainObj.remove("location");
                            mainObj.put("location", contentObj);
                        }

                        if (mainObj.has("members")) {
                            JSONArray contentObj = new JSONArray(mainObj.getString("members"));

                            mainObj.remove("members");
                            mainObj.put("members", contentObj);
                        }

                        final ChatController controller = ChatController.instance;
                        // The lock on the controller is held only while posting. handlePushMessage
                        // itself runs later on the main thread, outside the lock.
                        synchronized (controller) {
                            // The push is handled on the main thread
                            new Handler(controller.context.getMainLooper()).post(() -> controller.handlePushMessage(mainObj, true));
                        }
                        // Returning here skips the polling restart at the end of this branch.
                        return;
                    } else if (pushContent.optString("type", "").equalsIgnoreCase("change-nick")) {
                        String newNick = pushContent.optString("new_nick", "");
                        String oldNick = pushContent.optString("old_nick", "");

                        // Presence is sent only for a rename of the own nick to a name that
                        // differs in more than letter case. For example, with own nick ann,
                        // old_nick Ann and new_nick ANN, the second check returns. Both returns
                        // also skip the polling restart.
                        if (!oldNick.equalsIgnoreCase(ChatController.instance.getOwnNick())) return;
                        if (newNick.equalsIgnoreCase(ChatController.instance.getOwnNick())) return;

                        ChatController.instance.sendPresence();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached for pushes of other types, for data without a push key, after a presence
            // update, and after any JSON error.
            ChatController.instance.startMessagePolling(true);

            return;
        }

        // On the sns path, every field is read as a string that may be null; messageId and
        // sentTime come from FCM itself.
        ChatController controller = ChatController.instance;
        String messageId = remoteMessage.getMessageId();
        long sentTime = remoteMessage.getSentTime();
        String topic = data.getOrDefault("topic", null);
        String source = data.getOrDefault("source", null);
        String action = data.getOrDefault("action", null);
        String type = data.getOrDefault("type", null);
        String realm = data.getOrDefault("realm", null);
        String target = data.getOrDefault("target", null);
        String title = data.getOrDefault("title", null);
        String text = data.getOrDefault("text", null);
        String password = data.getOrDefault("password", null);

        // Nothing happens unless the user is logged in, the topic is one stored in settings, and
        // an action is present. Any action other than join or read is ignored.
        if (controller.isLoggedIn() && controller.settings.snsTopics.contains(topic) && action != null) {
            Context context = controller.context;

            if (action.equalsIgnoreCase("join")) {
                // The invite is saved first, so it is recorded even when no notification manager
                // is available.
                CallRequest request = new CallRequest();
                request.audioMode = 6;
                request.channel = target;
                request.callerId = messageId;
                request.server = title;
                request.remoteId = text;
                request.timestamp = sentTime;
                request.source = source;
                request.password = password;
                ChatDatabase.instance.insertInvite(request);

                Intent intent = new Intent(context, MyUriActivity.class);
                // Channel and password are URI-encoded into the query, and ts is the FCM sent time
                // in milliseconds.
                intent.setData(Uri.parse(String.format(Locale.ENGLISH,
                        "%s://sns_join/?channel=%s&pwd=%s&ts=%d&sns=1", "tvipbox", Uri.encode(target), Uri.encode(password), sentTime)));

                Random random = new Random();
                int sdk = Build.VERSION.SDK_INT;
                // From Android 12 (API S), a PendingIntent must state its mutability, so
                // FLAG_MUTABLE is added there. The random request code keeps PendingIntents with
                // otherwise equal intents apart.
                int flags = sdk >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, flags);
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // From Android 8, notifications need a channel. The invite channel is created
                // under the _v2 id, and a channel with the older id is deleted if present.
                if (sdk >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel("invite_channel_notification_channel_v2", context.getString(R.string.invite_channel_notification_channel_name), NotificationManager.IMPORTANCE_HIGH);
                    if (manager != null) {
                        if (manager.getNotificationChannel("invite_channel_notification_channel") != null) {
                            manager.deleteNotificationChannel("invite_channel_notification_channel");
                        }
                        manager.createNotificationChannel(channel);
                    }
                }

                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(title);
                style.bigText(text);
                style.setSummaryText(text);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "invite_channel_notification_channel_v2");
                builder.setSmallIcon(R.drawable.ic_logo_white_36dp);
                builder.setColor(ContextCompat.getColor(context, R.color.listTitleColor));
                builder.setAutoCancel(true);
                builder.setStyle(style);
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setWhen(sentTime);
                builder.setShowWhen(true);
                builder.setContentTitle(title);
                builder.setContentText(text);
                // -1 is NotificationCompat.DEFAULT_ALL, which uses the default sound, vibration
                // and lights.
                builder.setDefaults(-1);
                builder.setCategory("event");
                builder.setContentIntent(pendingIntent);

                // The id is the target's hash, so a later invite to the same channel replaces the
                // shown notification. A null target throws here, and the random id is kept.
                int notificationId = random.nextInt();
                try {
                    notificationId = target.hashCode();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (manager != null) {
                    manager.notify(notificationId, builder.build());
                }
            } else if (action.equalsIgnoreCase("read")) {
                // A read message stores an invite without a channel or password, and its URI
                // carries only the sent time.
                CallRequest request = new CallRequest();
                request.audioMode = 5;
                request.callerId = messageId;
                request.server = title;
                request.remoteId = text;
                request.timestamp = sentTime;
                request.source = source;
                ChatDatabase.instance.insertInvite(request);

                Intent intent = new Intent(context, MyUriActivity.class);
                intent.setData(Uri.parse(String.format(Locale.ENGLISH, "%s://sns_read/?ts=%d&sns=1", "tvipbox",
                        sentTime)));

                Random random = new Random();
                int sdk = Build.VERSION.SDK_INT;
                int flags = sdk >= Build.VERSION_CODES.S
                        ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                        : PendingIntent.FLAG_UPDATE_CURRENT;
                PendingIntent pendingIntent = PendingIntent.getActivity(context, random.nextInt(), intent, flags);
                // This branch uses the controller's notification manager. On Android 8 and later
                // it creates the messages channel for every message; a repeat call for an existing
                // channel leaves its importance as it was.
                NotificationManager manager = controller.notificationManager;

                if (sdk >= Build.VERSION_CODES.O) {
                    manager.createNotificationChannel(new NotificationChannel("messages_notification_channel", context.getString(R.string.messages_notification_channel), NotificationManager.IMPORTANCE_HIGH));
                }

                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                style.setBigContentTitle(title);
                style.bigText(text);
                style.setSummaryText(text);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "messages_notification_channel");
                builder.setSmallIcon(R.drawable.ic_logo_white_36dp);
                builder.setColor(ContextCompat.getColor(context, R.color.listTitleColor));
                builder.setContentTitle(title);
                builder.setContentText(text);
                builder.setAutoCancel(true);
                // 5 is DEFAULT_SOUND plus DEFAULT_LIGHTS, so unlike invites these notifications do
                // not use the default vibration.
                builder.setDefaults(5);
                builder.setStyle(style);
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                builder.setCategory("msg");
                builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                builder.setContentIntent(pendingIntent);

                // The id is keyed by message id, so each FCM message gets its own notification and
                // one delivered twice replaces itself. A null message id keeps the random id.
                int notificationId = random.nextInt();
                try {
                    notificationId = messageId.hashCode();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                manager.notify(notificationId, builder.build());
            }
        }
    }

    @Override
    public final void onDeletedMessages() {
        // FCM calls this when pending messages were dropped before delivery; polling then fetches
        // what was missed.
        ChatController.instance.startMessagePolling(true);
    }

    /**
     * Called if the registration token is updated.
     *
     * @param newToken The new registration token.
     */
    @Override
    public final void onNewToken(String newToken) {
        // Credentials are stored before the requests start. A user who may stream subscribes the
        // token (mode 0 records the subscription on success); otherwise it is unsubscribed (mode 1
        // removes it).
        if (ChatController.instance.canStartStreaming()) {
            ChatController.instance.updateStoredCredentials();

            // The token itself is passed as the callback's topic, so settings store the token
            // string.
            ChatController.instance.dataStore.subscribeSnsTopic(newToken, new SubscriptionCallback(newToken, 0));
        } else {
            ChatController.instance.dataStore.unsubscribeSnsTopic(newToken, new SubscriptionCallback(newToken, 1));
        }
    }
}
