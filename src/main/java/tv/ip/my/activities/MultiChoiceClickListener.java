/*
 * Dialog click handlers for four screens, the type choosing which, with two untyped arguments
 * whose meaning depends on it. Type 0 unsubscribes the device from a notification topic. Type 1
 * saves an auto-download choice for one connection type. Types 2 and 3 apply a URL typed into an
 * edit field to a media item and pass it to a stream controller on the media library or playlist
 * screen.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ConnectionType;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.MediaItem;
import tv.ip.my.util.MediaSource;
import tv.ip.my.util.NotificationType;

public final class MultiChoiceClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final BaseActivity activity;
    public final Object first;
    public final Object second;

    public MultiChoiceClickListener(BaseActivity activity, Object first, Object second, int type) {
        this.type = type;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.type;
        Object second = this.second;
        BaseActivity activity = this.activity;
        Object first = this.first;
        switch (type) {
            case 0:
                {
                    // Unsubscribes from the notification topic
                    dialogInterface.dismiss();
                    NotificationClient client = ((BaseVideoActivity) activity).controller.dataStore;
                    String topic = (String) first;
                    ResponseHandler handler = new ResponseHandler(0, this);
                    // The request needs both a device id and a secret; without them the client's
                    // listener is told the work is complete and no request is sent.
                    if (client.deviceId != null && client.secret != null) {
                        // The device token goes in the query string, and the body is a JSON object
                        // such as {"topics":["news"]} listing the single topic.
                        String path = "/sns/topic/unsubscribe?mas_token=" + client.deviceToken;
                        JSONObject object = new JSONObject();
                        JSONArray array = new JSONArray();
                        try {
                            array.put(topic);
                            object.put("topics", array);
                            object.toString();
                            client.postRequest(path, okhttp3.RequestBody.create(object.toString(),
                                    BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_REQUEST_SNS, handler);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        client.listener.onComplete();
                    }
                    return;
                }
            case 1:
                {
                    ChatSettingsActivity settingsActivity = (ChatSettingsActivity) activity;
                    SettingsStore settingsStore = settingsActivity.controller.settings;
                    ConnectionType connectionType = (ConnectionType) first;
                    // The boolean array is cloned so the settings store does not share the
                    // caller's array.
                    boolean[] clone = ((boolean[]) second).clone();
                    settingsStore.getClass();
                    int ordinal = connectionType.ordinal();
                    String str = "";
                    String key;
                    // Ordinals 0 to 3 map to chat on Wi-Fi, chat on mobile, channel on Wi-Fi and
                    // channel on mobile; any other ordinal leaves the key empty, and nothing is
                    // stored or persisted.
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal != 3) {
                                    key = "";
                                } else {
                                    settingsStore.autoDownloadChannelMobile = clone;
                                    key = "auto_download_channel_mobile_v2_key";
                                }
                            } else {
                                settingsStore.autoDownloadChannelWifi = clone;
                                key = "auto_download_channel_wifi_v3_key";
                            }
                        } else {
                            settingsStore.autoDownloadChatMobile = clone;
                            key = "auto_download_chat_mobile_key";
                        }
                    } else {
                        settingsStore.autoDownloadChatWifi = clone;
                        key = "auto_download_chat_wifi_key";
                    }
                    if (!key.isEmpty()) {
                        // Stored as space-separated booleans
                        for (boolean z : clone) {
                            str = str.concat(String.format(Locale.ENGLISH, "%b ", Boolean.valueOf(z)));
                        }
                        String value = str.trim();
                        ChatDatabase.instance.setStringSetting(key, value);
                    }
                    int flag = ChatSettingsActivity.DEFAULT_FLAG;
                    // Summaries are refreshed whether or not a key was written.
                    settingsActivity.updateSummaries();
                    dialogInterface.dismiss();
                    return;
                }
            case 2:
                {
                    MediaSource mediaSource = (MediaItem) first;
                    // The typed text replaces the item's URL, and the same text is then handed to
                    // setMedia with the item's title.
                    String text = mediaSource.url = ((EditText) second).getText().toString();
                    ((MyMediaLibraryListActivity) activity).cloudStream.setMedia(mediaSource.title, text, null, new com.google.firebase.messaging.AppCallback(12, this));
                    return;
                }
            default:
                {
                    // Same as type 2, but for a playlist entry and the playlist's stream
                    // controller.
                    MediaSource mediaSource = (MediaSource) first;
                    String text = mediaSource.url = ((EditText) second).getText().toString();
                    ((MyPlaylistActivity) activity).streamController
                            .setMedia(mediaSource.title, text, null, new com.google.firebase.crashlytics.internal.common.j(16, this));
                    return;
                }
        }
    }
}
