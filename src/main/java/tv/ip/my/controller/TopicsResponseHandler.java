/*
 * Handles the reply to the SNS topics request sent by TaskRunner mode 25. For type 0, and for an
 * SNS reply only, it saves the push token, replaces the cached topic set with the returned list,
 * stores that list as JSON text in the chat database and subscribes to the realm topic when the
 * list lacks it. onError does nothing, so a failed request leaves the saved token and topics as
 * they were.
 */
package tv.ip.my.controller;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.data.BuilderAppender;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.NotificationType;

public final class TopicsResponseHandler extends androidx.core.content.res.ApiCallback {
    public final int type;
    /**
     * For type 0 this must be a TaskRunner, which is the route to the controller's settings and
     * data store.
     */
    public final Object owner;
    public TopicsResponseHandler(int n, Object owner) {
        this.type = n;
        this.owner = owner;
    }

    @Override
    public final void onSuccess(JSONObject data, NotificationType requestType) throws JSONException {
        switch(this.type) {
            case 0: {
                // Replies to any other request type are ignored.
                if (requestType == NotificationType.NOTIFICATION_REQUEST_SNS) {
                    try {
                        JSONObject body = data.getJSONObject("body");
                        // A missing token is saved as an empty string, and missing topics as an
                        // empty array, which clears the cached set and stores "[]".
                        String token = body.optString("token", "");
                        JSONArray topics = body.optJSONArray("topics");
                        if (topics == null) {
                            topics = new JSONArray();
                        }
                        ((TaskRunner) this.owner).controller.settings.setSnsPushToken(token);
                        HashSet snsTopics = ((TaskRunner) this.owner).controller.settings.snsTopics;
                        // The set is cleared before refilling, so topics absent from this reply
                        // are dropped.
                        snsTopics.clear();
                        for (int i = 0; i < topics.length(); ++i) {
                            snsTopics.add(topics.optString(i));
                        }
                        ChatDatabase.instance.setStringSetting("sns_topics_key", topics.toString());
                        // Subscribe to the realm topic if the server did not report it yet
                        String activeTopic = "realm.".concat(((TaskRunner) this.owner).controller.settings.appName);
                        if (!((TaskRunner) this.owner).controller.settings.snsTopics.contains(activeTopic)) {
                            ((TaskRunner) this.owner).controller.dataStore.subscribeSnsTopic(activeTopic, new ResponseCallback(this, 2, activeTopic));
                        }
                    }
                    catch (Exception e) {
                        // Errors, JSONException included, are caught and printed here, so they do
                        // not reach the caller.
                        e.printStackTrace();
                    }
                }
                return;
            }
            default: {
                data.getJSONObject("body");
                BuilderAppender.append(this.owner);
                throw null;
            }
        }
    }

    @Override
    public final void onError(ApiException err, String str, NotificationType requestType) {

    }
}
