/*
 * Turns server answers into local state or UI events, with owner and context cast to a different
 * type for each kind. Group details are merged into the stored or a new Chat, unknown members are
 * registered first, and the group is saved before listeners and any pending event hear of it. A
 * channel list page is handed on unless it is an empty first page, and a topic is stored when the
 * answer contains it. Account answers copy their fields into a ChatMessage posted on the main
 * looper.
 */
package tv.ip.my.controller;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.Chat;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.NotificationType;

/**
 * Response callback whose handling depends on kind.
 *
 * Responses:
 *   0 = group details, stored and passed to the listeners
 *   1 = a page of the channel list
 *   2 = topic subscription
 *   other = account data, posted as a ChatMessage event
 *
 * Failures:
 *   0 = reported to the controller
 *   1 = posted as a notification
 *   3 = posted as a ChatMessage event carrying the error
 */
public final class ResponseCallback extends androidx.core.content.res.ApiCallback {
    public final int kind;
    /**
     * owner is a ChatController for kinds 0 and 1 and a TopicsResponseHandler for kind 2; the
     * other kinds do not read it.
     */
    public final Object owner;
    /**
     * context holds the pending ChatMessage for kind 0 (may be null), the ChannelListRequest for
     * kind 1, the topic string for kind 2, and an Android Context for kind 3 and for the default
     * success case.
     */
    public final Object context;

    public ResponseCallback(Object owner, int kind, Object context) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onError(ApiException exception, String contentType, NotificationType notificationType) {
        // Any kind other than 0, 1 and 3 matches no case, so its failure produces no callback.
        switch (kind) {
            case 0:
                ((ChatController) owner).onRequestError(exception, null, notificationType);
                break;
            case 1: {
                // NotifyRunnable kind 1 is posted rather than run, so it executes on the main
                // thread whatever thread the error arrives on.
                Handler mainHandler = new Handler(
                        ((ChatController) owner).application.getMainLooper());
                mainHandler.post(new NotifyRunnable(this, 1));
                break;
            }
            case 3: {
                ChatMessage event = new ChatMessage();
                // The type is found by ordinal among values(), so event.type ends up equal to
                // notificationType; a null notificationType throws here.
                int notifValue = notificationType.ordinal();
                event.type = NotificationType.NOTIFICATION_NONE;
                for (NotificationType nt : NotificationType.values()) {
                    if (nt.ordinal() == notifValue) {
                        event.type = nt;
                        break;
                    }
                }
                event.error = exception;
                Handler mainHandler = new Handler(((android.content.Context) context).getMainLooper());
                mainHandler.post(new DispatchRunnable(this, event, 1));
                break;
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject serverChannelOverview, NotificationType fullContactRequestLive) throws JSONException {
        switch (kind) {
            case 0: {
                JSONObject body = serverChannelOverview.getJSONObject("body");
                // Group details are processed only when the body has an id; otherwise nothing is
                // saved and the pending event is not dispatched.
                if (body.has("id") && body.getString("id") != null) {
                    Chat chat = ChatDatabase.instance.getGroupById(body.getString("id"));
                    // A stored group is updated in place, so Chat fields not assigned below keep
                    // their stored values.
                    if (chat == null) {
                        chat = new Chat();
                    }
                    chat.chatId = body.getString("id");
                    chat.chatName = body.getString("name");
                    body.getInt("member_count");
                    // Missing flags default to false and a missing invite_token to null; topic
                    // stays unchanged when avatar_id is absent, and locked is always cleared.
                    chat.hidden = body.optBoolean("broadcast", false);
                    chat.readOnly = body.optBoolean("followers", false);
                    chat.muted = body.optBoolean("mute", false);
                    chat.archived = body.optBoolean("owner", false);
                    chat.pinned = body.optBoolean("admin", false);
                    chat.avatar = body.optString("invite_token", null);
                    if (body.has("avatar_id")) {
                        chat.topic = body.getString("avatar_id");
                    }
                    chat.locked = false;
                    // The nick list keeps server order and is empty when the body has no members
                    // array; saveGroupWithUsers gets it whole.
                    ArrayList members = new ArrayList<>();
                    if (body.has("members")) {
                        JSONArray memberArray = body.getJSONArray("members");
                        for (int i = 0; i < memberArray.length(); i++) {
                            String nick = memberArray.getJSONObject(i).getString("nick");
                            // Unknown members are added as contacts first
                            if (ChatDatabase.instance.getUserByNick(nick) == null) {
                                ChatDatabase.instance.setIrmUser(nick, false);
                            }
                            members.add(nick);
                        }
                    }
                    ChatDatabase.instance.saveGroupWithUsers(chat, members);
                    // The group is saved before RemoteMessageTask kind 1 is posted, so listeners
                    // get the stored chat; the pending event is then dispatched directly on the
                    // current thread.
                    ChatController controller = (ChatController) owner;
                    List listeners = controller.listeners;
                    if (listeners != null && !listeners.isEmpty()) {
                        Handler mainHandler = new Handler(controller.application.getMainLooper());
                        mainHandler.post(new RemoteMessageTask(this, 1, chat));
                    }
                    ChatMessage pendingEvent = (ChatMessage) context;
                    if (pendingEvent != null) {
                        controller.dispatchEvent(pendingEvent);
                    }
                }
                break;
            }
            case 1: {
                // Only an object body is handled; an array or any other body gives no callback at
                // all.
                if (serverChannelOverview.get("body").getClass() == JSONObject.class) {
                    JSONObject body = serverChannelOverview.getJSONObject("body");
                    // An empty first page (offset 0, no channels) posts NotifyRunnable kind 0,
                    // while an empty later page, say at offset 40, is still posted as data through
                    // RemoteMessageTask kind 3.
                    if (((tv.ip.my.channelLists.ChannelListRequest) context).offset == 0
                            && body.getJSONArray("channels").length() == 0) {
                        Handler mainHandler = new Handler(((ChatController) owner).application.getMainLooper());
                        mainHandler.post(new NotifyRunnable(this, 0));
                    } else {
                        Handler mainHandler = new Handler(((ChatController) owner).application.getMainLooper());
                        mainHandler.post(new RemoteMessageTask(this, 3, body));
                    }
                }
                break;
            }
            case 2: {
                TopicsResponseHandler controller = (TopicsResponseHandler) owner;
                String topic = (String) context;
                // The topic is saved through the TaskRunner behind the handler's owner only when
                // bodyContains finds it in the answer.
                if (ChatController.bodyContains(topic, serverChannelOverview)) {
                    ((TaskRunner) controller.owner).controller.settings.addSnsTopic(topic);
                }
                break;
            }
            default:
                ChatMessage event;
                new JSONObject();
                if (serverChannelOverview.getClass() == JSONObject.class) {
                    if (serverChannelOverview.has("header")) {
                        serverChannelOverview.getJSONObject("header");
                    }
                    // The event type is copied by the same ordinal lookup as in onError.
                    event = new ChatMessage();
                    int notifValue = fullContactRequestLive.ordinal();
                    event.type = NotificationType.NOTIFICATION_NONE;
                    for (NotificationType nt : NotificationType.values()) {
                        if (nt.ordinal() == notifValue) {
                            event.type = nt;
                            break;
                        }
                    }
                    if (serverChannelOverview.has("body")) {
                        event.body = serverChannelOverview.get("body");
                    }
                    // body keeps the raw value of any type; fields are copied only from an object
                    // body, each only when its key is present, and a missing body makes get throw
                    // JSONException before anything is posted.
                    if (serverChannelOverview.get("body").getClass() == JSONObject.class) {
                        JSONObject body = serverChannelOverview.getJSONObject("body");
                        if (body.has("id")) {
                            event.id = body.getString("id");
                        }
                        if (body.has("device_id")) {
                            event.deviceId = body.getString("device_id");
                        }
                        if (body.has("nick")) {
                            event.nick = body.getString("nick");
                        }
                        if (body.has("password")) {
                            event.password = body.getString("password");
                        }
                        if (body.has("name")) {
                            event.name = body.getString("name");
                        }
                        if (body.has("avatar_id")) {
                            event.avatarId = body.getString("avatar_id");
                        }
                        if (body.has("email")) {
                            event.email = body.getString("email");
                        }
                        if (body.has("phone")) {
                            event.phone = body.getString("phone");
                        }
                        if (body.has("terms_revision")) {
                            event.termsRevision = body.getString("terms_revision");
                        }
                        if (body.has("new_terms")) {
                            // new_terms must be an object when present, or getJSONObject throws;
                            // revision and url are each copied only when set.
                            JSONObject newTerms = body.getJSONObject("new_terms");
                            if (newTerms.has("revision")) {
                                event.newTermsRevision = newTerms.getString("revision");
                            }
                            if (newTerms.has("url")) {
                                event.newTermsUrl = newTerms.getString("url");
                            }
                        }
                        // This flag is written to the database settings at once and is not carried
                        // on the event.
                        if (body.has("no_account_password")) {
                            // the profile screens read it under the same name
                            ChatDatabase.instance.setBooleanSetting("no_account_password", body.getBoolean("no_account_password"));
                        }
                        // the device's API token and the user's role, as the API's device answer names them
                        // (realmssdk DeviceResponse): the logins store the token, the role gates premium features
                        if (body.has("auth_token")) {
                            event.token = body.getString("auth_token");
                        }
                        if (body.has("role")) {
                            // The role goes straight into the controller settings rather than onto
                            // the event.
                            ChatController.instance.settings.setUserRole(body.getString("role"), true);
                        }
                        if (body.has("guest")) {
                            event.guest = body.getBoolean("guest");
                        }
                    }
                    // The event is posted through DispatchRunnable kind 0 on the main looper of
                    // the Android Context held in context.
                    Handler mainHandler = new Handler(((android.content.Context) context).getMainLooper());
                    mainHandler.post(new DispatchRunnable(this, event, 0));
                }
                break;
        }
    }
}
