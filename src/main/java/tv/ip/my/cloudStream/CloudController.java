/*
 * Sends playlist and recording commands for a cloud stream as private chat messages and routes the
 * replies to callbacks. Each command method fills a request through an AppCallback builder with a
 * fresh id, a command, a type and a channel. It then attaches an ActionCallback or ResultCallback
 * whose kind decides how the reply is read, and hands the request to dispatch. dispatch sends only
 * while the chat controller reports premium, stores the request under its id in pendingRequests
 * and posts the timeout task ten seconds later. reset must run before the first dispatch, since
 * dispatch uses the chat field that reset sets. Replies change the shared BotState through
 * setState, which tells every registered listener.
 */
package tv.ip.my.cloudStream;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.google.firebase.messaging.AppCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.UiTaskRunnable;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.MediaItem;
import tv.ip.myheart.ChatMsgMode;

public final class CloudController {
    /**
     * Requests sent and still awaiting an answer, keyed by request id; dispatch and reset both
     * lock on this map.
     */
    public final androidx.collection.LongSparseArray pendingRequests = new androidx.collection.LongSparseArray();
    /**
     * Media items queued locally, unique by id ignoring case; ResultCallback kind 7 appends them
     * to its listing.
     */
    public final ArrayList items;
    /**
     * Last id issued; it starts at 0, so the first request gets 1.
     */
    public long requestCounter;
    /**
     * Copied by ResultCallback from the version field of its replies.
     */
    public long version;
    /**
     * Channel for every command here except create, which uses the item's path instead; starts
     * empty.
     */
    public String sessionId;
    /**
     * Starts stopped; change it only through setState so listeners hear of it.
     */
    public BotState state;
    public Handler handler;
    public UiTaskRunnable timeoutTask;
    /**
     * Synchronized list; setState's loop and removeListener's check-then-remove also lock it
     * explicitly so each acts as one step.
     */
    public final List listeners;
    /**
     * Null until reset copies ChatController.instance; dispatch dereferences it.
     */
    public ChatController chat;

    public CloudController() {
        this.items = new ArrayList();
        this.requestCounter = 0L;
        this.version = 0L;
        this.sessionId = "";
        this.state = BotState.CLS_STATE_BOT_STOPPED;
        this.listeners = Collections.synchronizedList(new ArrayList());
        // dispatch schedules the timeout sweep (UiTaskRunnable kind 23) on this handler.
        this.handler = new Handler(android.os.Looper.getMainLooper());
        this.timeoutTask = new UiTaskRunnable(23, this);
    }

    /**
     * Binds the controller to the running session and drops the requests still waiting from
     * before, with their timeout sweep.
     */
    public final void reset() {
        this.chat = ChatController.instance;
        this.handler.removeCallbacks(this.timeoutTask);
        synchronized (this.pendingRequests) {
            this.pendingRequests.clear();
        }
    }

    /**
     * Turns a JSON reply into a RequestError. Only a reply with error set to true marks isError
     * and fills message and details, and the first detail's cause becomes the error's cause.
     * Non-JSON input returns a blank error. A detail that is not an object stops parsing and
     * returns what was filled so far, for example isError true with one detail.
     */
    public static com.google.firebase.crashlytics.internal.metadata.RequestError parseError(String reply) {
        com.google.firebase.crashlytics.internal.metadata.RequestError apiError = new com.google.firebase.crashlytics.internal.metadata.RequestError();
        try {
            JSONObject json = new JSONObject(reply);
            if (json.optBoolean("error", false)) {
                json.toString();
                apiError.isError = true;
                apiError.message = json.optString("message", "");
                JSONArray details = json.optJSONArray("details");
                if (details != null) {
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject detail = details.getJSONObject(i);
                        ErrorDetail errorDetail = new ErrorDetail();
                        errorDetail.cause = detail.optString("cause", "");
                        errorDetail.value = detail.opt("value");
                        detail.optString("field", "");
                        ((List)apiError.details).add(errorDetail);
                    }
                    if (details.length() > 0) {
                        apiError.cause = ((ErrorDetail)((List)apiError.details).get(0)).cause;
                    }
                }
            }
        }
        catch (JSONException jSONException) {}
        return apiError;
    }

    /**
     * Sends ADDFILE with the file id as an extra; ResultCallback kind 2 passes back a MediaItem
     * carrying the returned id and order.
     */
    public final void addFile(String fileId, AppCallback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(3);
        builder.setCommand(CommandType.ADDFILE);
        builder.setChannel(this.sessionId);
        builder.setListener(new ResultCallback(this, callback, 2));
        builder.putExtra("id", fileId);
        this.dispatch((Request)builder.b);
    }

    /**
     * Linear scan: an item whose id matches an existing entry ignoring case is dropped, so "AB"
     * after "ab" is not added.
     */
    public final void enqueue(MediaItem item) {
        ArrayList arrayList = this.items;
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            MediaItem entry = (MediaItem)iterator.next();
            if (!entry.id.equalsIgnoreCase(item.id)) continue;
            return;
        }
        arrayList.add(item);
    }

    /**
     * Registers a stored media item on the server with CREATE, using its path as channel and its
     * url, title and duration as extras. An item without a path returns at once, and no callback
     * ever fires for it. ActionCallback kind 2 deletes the local row and file once the reply
     * parses.
     */
    public final void create(MediaItem item, Callback callback) {
        String mediaId = item.id;
        if (item.path == null) {
            return;
        }
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(1);
        builder.setCommand(CommandType.CREATE);
        builder.setChannel(item.path);
        builder.putExtra("key", item.url);
        builder.putExtra("name", item.title);
        builder.putExtra("duration", item.durationSeconds);
        builder.setListener(new ActionCallback(this, item, callback, 2));
        this.dispatch((Request)builder.b);
    }

    /**
     * Sets fileId on the request itself rather than as an extra, because Request.build writes it
     * into the message body for DELETE and SET.
     */
    public final void delete(String fileId, Callback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(1);
        builder.setCommand(CommandType.DELETE);
        builder.setChannel(this.sessionId);
        ((Request)builder.b).fileId = fileId;
        builder.setListener(new ResultCallback(this, callback, 9));
        this.dispatch((Request)builder.b);
    }

    /**
     * Pre-increments, giving 1, 2, 3 and so on; reset does not restart the count.
     */
    public final long nextRequestId() {
        this.requestCounter = 1L + this.requestCounter;
        return this.requestCounter;
    }

    public final void getInfo(Callback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(3);
        builder.setCommand(CommandType.GET);
        builder.setChannel(this.sessionId);
        builder.setListener(new ResultCallback(this, callback, 0));
        this.dispatch((Request)builder.b);
    }

    /**
     * Identity comparison, which is exact for enum constants.
     */
    public final boolean isState(BotState newState) {
        newState.name();
        this.state.name();
        return this.state == newState;
    }

    /**
     * Reads every stored media row under the database helper's lock, then resumes or discards each
     * one by its stored status. A query failure is printed and keeps the rows read before it. Type
     * and status are mapped back to constants with the same search, and each defaults to 1 when
     * nothing matches.
     */
    public final void loadMedia() {
        SQLiteOpenHelper helper = ChatDatabase.instance;
        ArrayList<MediaItem> arrayList;
        synchronized (helper) {
            String query = String.format("SELECT * FROM %s", "my_cls_media");
            SQLiteDatabase database = helper.getReadableDatabase();
            arrayList = new ArrayList<MediaItem>();
            Cursor cursor = null;
            try {
                cursor = database.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    do {
                        MediaItem item = new MediaItem();
                        item.id = cursor.getString(cursor.getColumnIndex("id"));
                        item.url = cursor.getString(cursor.getColumnIndex("awsid"));
                        item.title = cursor.getString(cursor.getColumnIndex("name"));
                        item.path = cursor.getString(cursor.getColumnIndex("channel"));
                        item.durationSeconds = cursor.getInt(cursor.getColumnIndex("duration"));
                        int storedType = cursor.getInt(cursor.getColumnIndex("type"));
                        // map the stored value back to its type constant, falling back to the first one
                        int mediaType = 1;
                        for (int candidate : androidx.compose.ui.node.IntEnum.values(5)) {
                            if (storedType == androidx.compose.ui.node.IntEnum.ordinal(candidate)) {
                                mediaType = candidate;
                                break;
                            }
                        }
                        item.mediaType = mediaType;
                        int storedStatus = cursor.getInt(cursor.getColumnIndex("status"));
                        int status = 1;
                        for (int candidate : androidx.compose.ui.node.IntEnum.values(8)) {
                            if (storedStatus == androidx.compose.ui.node.IntEnum.ordinal(candidate)) {
                                status = candidate;
                                break;
                            }
                        }
                        item.position = status;
                        // duration holds the stored timestamp; the media length is in
                        // durationSeconds.
                        item.duration = cursor.getLong(cursor.getColumnIndex("timestamp"));
                        arrayList.add(item);
                    } while (cursor.moveToNext());
                }
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
            finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Runs after the lock on the helper is released, so the database calls and requests below
        // are made outside it.
        for (MediaItem tmpItem : arrayList) {
            String str = tmpItem.id;
            com.google.gson.stream.IntEnumHelpers.positionName(tmpItem.position);
            // Status ordinals 0 to 2 delete the row. Ordinals 3, 4 and 6 rewrite status to 7 in
            // memory and in the database and queue the item locally. Ordinal 5 sends the item
            // again through create, and any other ordinal leaves it alone.
            switch (androidx.compose.ui.node.IntEnum.ordinal(tmpItem.position)) {
                case 0: 
                case 1: 
                case 2: {
                    ChatDatabase.instance.deleteMedia(tmpItem.id);
                    continue;
                }
                case 3: 
                case 4: 
                case 6: {
                    tmpItem.position = 7;
                    ChatDatabase.instance.decrementMediaStatus(tmpItem.id, 7);
                    this.enqueue(tmpItem);
                    continue;
                }
                case 5: {
                    this.create(tmpItem, new com.google.firebase.crashlytics.internal.common.j(22, this));
                    continue;
                }
                default: {
                    continue;
                }
            }
        }
    }

    /**
     * Sends PLAY with a shuffle extra; on reply ResultCallback kind 5 sets the state to playing.
     */
    public final void play(boolean shuffle, Callback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(2);
        builder.setCommand(CommandType.PLAY);
        builder.setChannel(this.sessionId);
        builder.setListener(new ResultCallback(this, callback, 5));
        builder.putExtra("shuffle", shuffle);
        this.dispatch((Request)builder.b);
    }

    /**
     * Sends a playback command with type 2 and returns whether it went out; ActionCallback kind 0
     * maps the reply to a playing, paused or stopped state.
     */
    public final boolean sendCommand(CommandType cmd, Callback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(2);
        builder.setCommand(cmd);
        builder.setChannel(this.sessionId);
        builder.setListener(new ActionCallback(this, cmd, callback, 0));
        return this.dispatch((Request)builder.b);
    }

    /**
     * Sends STOP with type 4; the discard extra is added only when true. ResultCallback kind 6
     * sets the state to stopped and passes on the reply's id.
     */
    public final void stop(boolean discard, Callback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(4);
        builder.setCommand(CommandType.STOP);
        builder.setChannel(this.sessionId);
        builder.setListener(new ResultCallback(this, callback, 6));
        Request request = (Request)builder.b;
        if (discard) {
            request.putExtra("discard", true);
        }
        this.dispatch(request);
    }

    /**
     * Like sendCommand but with type 4 and ActionCallback kind 1, whose replies map to recording
     * states.
     */
    public final boolean sendAction(CommandType cmd, Callback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(4);
        builder.setCommand(cmd);
        builder.setChannel(this.sessionId);
        builder.setListener(new ActionCallback(this, cmd, callback, 1));
        return this.dispatch((Request)builder.b);
    }

    public final void removeListener(StateListener listener) {
        List list = this.listeners;
        synchronized (list) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
            return;
        }
    }

    /**
     * Sends RMFILE with the id as an extra; ResultCallback kind 3 reports success with no result.
     */
    public final void removeFile(String fileId, Callback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(3);
        builder.setCommand(CommandType.RMFILE);
        builder.setChannel(this.sessionId);
        builder.setListener(new ResultCallback(this, callback, 3));
        builder.putExtra("id", fileId);
        this.dispatch((Request)builder.b);
    }

    /**
     * Returns true only when the message was handed to the chat service. A build exception, a send
     * exception, a chat that is not premium or an empty message all return false and leave nothing
     * pending. A sent request is stored under its id, and the timeout task is posted ten seconds
     * out; each send posts another run rather than replacing a waiting one.
     */
    public final boolean dispatch(Request request) {
        boolean sent;
        synchronized (this.pendingRequests) {
            ChatController chat = this.chat;
            chat.getClass();
            sent = false;
            try {
                String message = request.build();
                if (chat.isPremium() && !message.isEmpty()) {
                    // Goes as a private message to the playlist service named in the chat
                    // settings.
                    chat.serviceHub.chatService.getComunicator().sendPrivateMessage(message, chat.settings.playlistService, ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
                    sent = true;
                }
            }
            catch (Exception exception) {}
            if (sent) {
                this.pendingRequests.put(request.id, request);
                this.handler.postDelayed(this.timeoutTask, 10000L);
            }
        }
        return sent;
    }

    /**
     * Assigns first, then calls each non-null listener while holding the list lock. Listeners get
     * no argument and read the new state back through isState or state. A listener must not add or
     * remove listeners from inside onStateChanged, since the list is being iterated.
     */
    public final void setState(BotState newState) {
        newState.name();
        this.state.name();
        this.state = newState;
        List list = this.listeners;
        synchronized (list) {
            if (!this.listeners.isEmpty()) {
                for (StateListener listener : (List<StateListener>)this.listeners) {
                    if (listener == null) continue;
                    listener.onStateChanged();
                }
            }
            return;
        }
    }

    /**
     * Sends SET for a file with a name and, only when non-null, a duration. It returns whether the
     * request was sent, and ResultCallback kind 8 reports success with no result.
     */
    public final boolean setMedia(String fileId, String name, Long duration, Callback callback) {
        AppCallback builder = new AppCallback(19);
        builder.setId(this.nextRequestId());
        builder.setType(1);
        builder.setCommand(CommandType.SET);
        builder.setChannel(this.sessionId);
        ((Request)builder.b).fileId = fileId;
        builder.putExtra("name", name);
        builder.setListener(new ResultCallback(this, callback, 8));
        Request request = (Request)builder.b;
        if (duration != null) {
            request.putExtra("duration", duration);
        }
        if (this.dispatch(request)) {
            return true;
        }
        return false;
    }
}
