/*
 * Handles replies to the CloudController requests that return data or only need a plain
 * acknowledgement, and passes the outcome to a Callback. The kind fixed by the sender selects the
 * parsing. getInfo uses 0, addFile 2, removeFile 3, play 5, stop 6, setMedia 8 and delete 9. Kinds
 * 1 and 7 read a list of files and kind 4 a single file. Kinds 0, 2 and 4 copy a version field
 * into the controller, and 5 and 6 set its state before the callback runs.
 */
package tv.ip.my.cloudStream;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.model.MediaItem;
import tv.ip.my.util.MediaSource;

public final class ResultCallback extends com.google.android.gms.dynamite.RequestListener {
    /**
     * Any value not matched in onReply, including 8 and 9, reports success with no result.
     */
    public final int kind;
    public final CloudController controller;
    public final Callback callback;

    public ResultCallback(CloudController controller, Callback callback, int type) {
        this.kind = type;
        this.controller = controller;
        this.callback = callback;
    }

    /**
     * Every branch calls super.onReply before it touches the callback. For kinds 2, 4 and 6 a reply that
     * is not valid JSON is only logged, so the callback gets neither onSuccess nor onError.
     */
    @Override
    public final void onReply(Request request, String reply) {
        switch (this.kind) {
            case 8: 
            case 9: 
            default: {
                super.onReply(request, reply);
                this.callback.onSuccess(null);
                return;
            }
            // A non-JSON reply reports a TimeoutError. On success the callback gets a SizeInfo
            // whose size is 0 when the field is absent.
            case 0: {
                super.onReply(request, reply);
                try {
                    JSONObject root = new JSONObject(reply);
                    if (root.has("version")) {
                        // Read with getInt, so a version that is not a number sends the whole
                        // reply to the catch.
                        this.controller.version = root.getInt("version");
                    }
                    root.optString("id", "");
                    root.optString("name", "");
                    int size = root.optInt("size", 0);
                    root.optBoolean("active", false);
                    SizeInfo info = new SizeInfo();
                    info.size = size;
                    this.callback.onSuccess(info);
                    return;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    e.printStackTrace();
                    this.callback.onError(new TimeoutError());
                    return;
                }
            }
            case 1: 
            case 7: {
                JSONArray array;
                super.onReply(request, reply);
                try {
                    // The reply must be a JSON array of objects. A single non-object element
                    // throws, drops the whole list and reports an error to the callback.
                    array = new JSONArray(reply);
                    ArrayList<MediaItem> items = new ArrayList<MediaItem>();
                    int i = 0;
                    while (i < array.length()) {
                        JSONObject obj = array.getJSONObject(i);
                        MediaItem item = new MediaItem();
                        // Missing fields give an empty string, 0 or false. Every entry gets type 1
                        // and status 8, its order goes into sizeBytes, and the chat uptime goes
                        // into duration.
                        item.id = obj.optString("id");
                        item.title = obj.optString("name");
                        item.durationSeconds = obj.optInt("duration");
                        item.sizeBytes = obj.optInt("order");
                        item.mediaType = 1;
                        item.position = 8;
                        item.duration = this.controller.chat.getUptime();
                        item.isSelected = obj.optBoolean("added");
                        items.add(item);
                        ++i;
                    }
                    // Local items come after the server's, and an item present in both appears
                    // twice.
                    if (this.kind == 7) {
                        // this listing also carries the locally queued items
                        items.addAll(this.controller.items);
                    }
                    // An empty JSON array passes an empty list.
                    this.callback.onSuccess(items);
                    return;
                }
                catch (Exception e) {
                    e.printStackTrace();
                    this.callback.onError(new TimeoutError());
                    return;
                }
            }
            // The callback gets a MediaItem with the file's id and order, or a blank MediaItem
            // when the reply has no file object.
            case 2: {
                super.onReply(request, reply);
                try {
                    JSONObject obj = new JSONObject(reply);
                    if (obj.has("version")) {
                        this.controller.version = obj.getInt("version");
                    }
                    JSONObject file = obj.optJSONObject("file");
                    MediaSource item = new MediaItem();
                    if (file != null) {
                        item.id = file.optString("id", "");
                        item.sizeBytes = file.optLong("order");
                    }
                    this.callback.onSuccess(item);
                    return;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
            case 3: {
                super.onReply(request, reply);
                this.callback.onSuccess(null);
                return;
            }
            // Same parsing as kind 2.
            case 4: {
                super.onReply(request, reply);
                try {
                    JSONObject obj = new JSONObject(reply);
                    if (obj.has("version")) {
                        this.controller.version = obj.getInt("version");
                    }
                    JSONObject file = obj.optJSONObject("file");
                    MediaSource item = new MediaItem();
                    if (file != null) {
                        item.id = file.optString("id", "");
                        item.sizeBytes = file.optLong("order");
                    }
                    this.callback.onSuccess(item);
                    return;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // setState notifies listeners synchronously, so they see playing before the callback's
            // onSuccess runs.
            case 5: {
                super.onReply(request, reply);
                this.controller.setState(BotState.CLS_STATE_BOT_PLAYING);
                this.callback.onSuccess(null);
                return;
            }
            // The state becomes stopped even when the reply is not JSON; only the callback is
            // skipped then. A JSON reply without an id passes an empty string.
            case 6: {
                super.onReply(request, reply);
                this.controller.setState(BotState.CLS_STATE_BOT_STOPPED);
                try {
                    JSONObject obj = new JSONObject(reply);
                    this.callback.onSuccess(obj.optString("id", ""));
                    return;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Every kind forwards the error object unchanged after super.onReplyError.
     */
    @Override
    public final void onReplyError(Request request, com.google.firebase.crashlytics.internal.metadata.RequestError meta) {
        switch (this.kind) {
            case 8: 
            default: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 0: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 1: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 2: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 3: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 4: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 5: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 6: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 7: {
                super.onReplyError(request, meta);
                this.callback.onError(meta);
                return;
            }
            case 9: 
        }
        super.onReplyError(request, meta);
        this.callback.onError(meta);
    }

    /**
     * Every kind reports a fresh TimeoutError. Unlike onReply and onReplyError, no super call is made here.
     */
    @Override
    public final void onTimeout() {
        switch (this.kind) {
            case 8: 
            default: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 0: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 1: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 2: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 3: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 4: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 5: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 6: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 7: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 9: 
        }
        this.callback.onError(new TimeoutError());
    }
}
