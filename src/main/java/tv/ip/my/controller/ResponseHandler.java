/*
 * Applies API results to local state: user role settings, one group or the full group list saved
 * through ChatDatabase, the client's pending-sync and suspended flags, a user record, or cached
 * channel categories. Success actions 2 and 5 and error actions 2 and 7 post follow-up work to the
 * main looper through RemoteMessageTask or TaskRunnable. Action 0 instead calls the main activity
 * directly from onBodyReceived, while holding the listener list's own lock.
 */
package tv.ip.my.controller;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyActivityListener;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.Chat;
import tv.ip.my.model.User;
import tv.ip.my.util.NotificationType;

/**
 * Dispatches one API result by the action code fixed at construction. The same instance takes the
 * success path through onSuccess and the error path through onError.
 */
public final class ResponseHandler extends androidx.core.content.res.ApiCallback
{
    /**
     * Picks the branch in both callbacks: success handles 0, 1, 2, 4, 5 and 6 and treats any other
     * value as categories; error handles 1, 2, 4, 5 and 7.
     */
    public final int action;
    public final ChatController client;

    public ResponseHandler(ChatController client, int action)
    {
        this.action = action;
        this.client = client;
    }

    /**
     * Builds role info from the body when it is a JSON object and otherwise passes null, then
     * refreshes the listeners whose kind is 11.
     */
    private void onBodyReceived(JSONObject response)
    {
        JSONObject jsonSettings = response.optJSONObject("body");
        RealmApiClient apiSettings = null;

        if (jsonSettings != null)
        {
            apiSettings = new RealmApiClient(jsonSettings, 4);
        }

        // Called even with null, so a missing or non-object body still reaches the settings.
        this.client.settings.setUserRoleInfo(apiSettings, true);


        if (this.client.listeners != null && !this.client.listeners.isEmpty())
        {
            final List<ClientListener> listeners = this.client.listeners;

            synchronized (listeners)
            {
                for (ClientListener listener : this.client.listeners)
                {
                    if (listener != null)
                    {
                        // Every non-null listener is cast to CallbackDispatcher, so any other
                        // ClientListener subtype in the list throws ClassCastException here.
                        final CallbackDispatcher activityListener = (CallbackDispatcher) listener;

                        switch (activityListener.kind)
                        {
                            case 11:
                                // Kind 11 requires target to be a MyMainActivity.
                                final MyMainActivity mainActivity = (MyMainActivity) activityListener.target;
                                mainActivity.updateFloatingButtons(mainActivity.currentTab);

                                final MyActivityListener mainListener = mainActivity.channelFragment;

                                // When channelFragment is null, only the floating buttons are
                                // refreshed.
                                if (mainListener != null)
                                {
                                    mainListener.onShow();
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onError(ApiException error, String url, NotificationType eventType)
    {
        switch (this.action)
        {
            case 1:
                // Actions 1 and 5 pass the error to the client with a null second argument.
                client.onRequestError(error, null, eventType);
                break;

            case 2:
                // Action 2 needs the raw text that ResponseTask stores in body as a String;
                // without an error or a body nothing happens.
                if (error == null || error.body == null)
                {
                    break;
                }

                try
                {
                    // The text must be a JSON array of objects; anything else throws
                    // JSONException, which is printed and ends the scan.
                    JSONArray bodyArray = new JSONArray((String) error.body);

                    for (int i = 0; i < bodyArray.length(); i++)
                    {
                        JSONObject object = bodyArray.getJSONObject(i);
                        if (object.has("field") && object.has("cause"))
                        {
                            // Only a cause of exactly "not found" with field "token" in any case
                            // matches, and each match posts once, so two matching entries post the
                            // task twice.
                            if (object.getString("cause").equals("not found") && object.getString("field").equalsIgnoreCase("token"))
                            {
                                new Handler(client.application.getMainLooper()).post(new TaskRunnable(0, this));
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;

            case 4:
                // Failure clears both flags but does not restart polling, unlike the success path.
                this.client.hasPendingSync = false;
                this.client.isSuspended = false;
                break;

            case 5:
                client.onRequestError(error, null, eventType);
                break;

            case 7:
                // Action 7 posts TaskRunnable code 7 to the main looper with a 300 ms delay.
                new Handler(client.application.getMainLooper()).postDelayed(new TaskRunnable(7, this), 300);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onSuccess(JSONObject response, NotificationType eventType) throws JSONException
    {
        switch (this.action)
        {
            case 0:
                onBodyReceived(response);
                return;

            case 1:
                // Action 1 only checks that header and body are objects; a missing or wrong-typed
                // one throws JSONException out of onSuccess.
                response.getJSONObject("header");
                response.getJSONObject("body");
                break;

            case 2:
                final JSONObject jsonGroup = response.getJSONObject("body");

                if (!jsonGroup.has("id"))
                {
                    return;
                }

                if (jsonGroup.getString("id") == null)
                {
                    return;
                }

                // A group already stored under this id is updated in place, and an unknown id gets
                // a fresh Chat, so one path covers both.
                Chat group = ChatDatabase.instance.getGroupById(jsonGroup.getString("id"));

                if (group == null)
                {
                    group = new Chat();
                }

                group.chatId = jsonGroup.getString("id");
                // name and member_count are required: a missing one throws JSONException before
                // saveGroup, so the group is not written.
                group.chatName = jsonGroup.getString("name");

                final int membersCount = jsonGroup.getInt("member_count");

                // Absent flags default to false; JSON keys map to fields with other names, e.g.
                // broadcast to hidden and admin to pinned.
                group.hidden = jsonGroup.optBoolean("broadcast", false);
                group.readOnly     = jsonGroup.optBoolean("followers", false);
                group.muted        = jsonGroup.optBoolean("mute", false);
                group.archived     = jsonGroup.optBoolean("owner", false);
                group.pinned       = jsonGroup.optBoolean("admin", false);

                // topic keeps its old value when avatar_id is absent, while avatar becomes null
                // when invite_token is absent.
                if (jsonGroup.has("avatar_id"))
                {
                    group.topic = jsonGroup.getString("avatar_id");
                }

                group.avatar = jsonGroup.optString("invite_token", null);
                // A group the server returned is always stored unlocked.
                group.locked = false;

                ChatDatabase.instance.saveGroup(group);

                final String token = group.chatId;

                // The saved id is passed to RemoteMessageTask on the main looper after the
                // database write.
                new Handler(client.application.getMainLooper()).post(new RemoteMessageTask(this, 0, token));
                break;

            case 4:
                // Only the confirm-messages event counts; success clears the pending flag and, if
                // the client was suspended, unsuspends it and restarts polling with true.
                if (eventType == NotificationType.NOTIFICATION_CONFIRM_MESSAGES)
                {
                    client.hasPendingSync = false;

                    if (client.isSuspended)
                    {
                        client.isSuspended = false;
                        client.startMessagePolling(true);
                    }
                }

                break;

            case 5:
                // Action 5 ignores every event except the get-groups one.
                if (eventType != NotificationType.NOTIFICATION_GET_GROUPS)
                {
                    break;
                }

                // lock every stored group before the server list unlocks the ones still present
                final SQLiteOpenHelper database = ChatDatabase.instance;

                // Synchronizing on the helper instance keeps this bulk update from overlapping
                // other code locked on the same object.
                synchronized (database)
                {
                    final SQLiteDatabase writableDatabase = database.getWritableDatabase();
                    final ContentValues values = new ContentValues();
                    values.put("locked", Boolean.TRUE);
                    // A null where clause updates every row, e.g. stored groups A, B and C with a
                    // server list of A and C leave B locked.
                    writableDatabase.update("my_groups", values, null, null);
                }

                final JSONArray groups = response.getJSONArray("body");

                // Entries without an id are skipped; a missing name or member_count throws and
                // ends the loop, so later groups stay locked.
                for (int groupIndex = 0; groupIndex < groups.length(); groupIndex++)
                {
                    final JSONObject object = groups.getJSONObject(groupIndex);

                    if (!object.has("id"))
                    {
                        continue;
                    }

                    if (object.getString("id") == null)
                    {
                        continue;
                    }

                    Chat groupEntry = ChatDatabase.instance.getGroupById(object.getString("id"));

                    if (groupEntry == null)
                    {
                        groupEntry = new Chat();
                    }

                    groupEntry.chatId = object.getString("id");
                    groupEntry.chatName = object.getString("name");

                    final int memberCount = object.getInt("member_count");

                    groupEntry.hidden = object.optBoolean("broadcast", false);
                    groupEntry.readOnly     = object.optBoolean("followers", false);
                    groupEntry.muted        = object.optBoolean("mute", false);
                    groupEntry.archived     = object.optBoolean("owner", false);
                    groupEntry.pinned       = object.optBoolean("admin", false);
                    groupEntry.avatar = object.optString("invite_token", null);

                    if (object.has("avatar_id"))
                    {
                        groupEntry.topic = object.getString("avatar_id");
                    }

                    groupEntry.locked = false;

                    ChatDatabase.instance.saveGroup(groupEntry);
                }


                // Listeners are notified once after the whole list is stored, not once per group.
                if (client.listeners != null && !client.listeners.isEmpty())
                {
                    new Handler(client.application.getMainLooper()).post(new TaskRunnable(2, this));
                }

                break;

            case 6:
                final Object body = response.get("body");

                // if body is object and not array
                if (body.getClass() == JSONObject.class)
                {
                    // Any other body, such as an array, is left unparsed.
                    User.parseAndStore(response.getJSONObject("body"), null);
                }

                break;

            default:
                // Actions without their own case, e.g. 3, store channel categories, but only for
                // the categories event.
                if (eventType == NotificationType.NOTIFICATION_GET_CHANNEL_CATEGORIES)
                {
                    try
                    {
                        final JSONArray body2 = response.getJSONArray("body");

                        // Categories load into the client first, so a JSONException there or from
                        // reading body skips both cache writes.
                        client.loadCategories(body2);

                        ChatDatabase.instance.setStringSetting("channels_category_key", body2.toString());
                        ChatDatabase.instance.setLongSetting("GLOBAL_DB_CHANNELS_CATEGORY_LAST_LOAD_TS_KEY", System.currentTimeMillis());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }
}
