package tv.ip.my.cloudStream;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.MediaItem;

/**
 * Kind 0 comes from sendCommand and kind 1 from sendAction, both with a CommandType payload. Kind
 * 2 comes from create, with a MediaItem payload.
 */
public final class ActionCallback extends com.google.android.gms.dynamite.RequestListener {
    public final int kind;
    public final CloudController controller;
    public final Object payload;
    public final Callback callback;

    public ActionCallback(CloudController controller, Object payload, Callback callback, int type) {
        this.kind = type;
        this.controller = controller;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void onReply(Request request, String string) {
        switch (this.kind) {
            case 1: {
                super.onReply(request, string);
                // These numbers are CommandType ordinals, so reordering or inserting constants
                // there changes which branch runs. Commands not listed leave the state alone but
                // still report success.
                switch (((CommandType)this.payload).ordinal()) {
                    // STOP
                    case 19: {
                        this.controller.setState(BotState.CLS_STATE_BOT_STOPPED);
                        break;
                    }
                    // RESUME, START
                    case 13: 
                    case 18: {
                        this.controller.setState(BotState.CLS_STATE_BOT_RECORDING);
                        break;
                    }
                    // PAUSE
                    case 10: {
                        this.controller.setState(BotState.CLS_STATE_BOT_RECORDING_PAUSED);
                    }
                }
                this.callback.onSuccess(null);
                return;
            }
            case 0: {
                super.onReply(request, string);
                switch (((CommandType)this.payload).ordinal()) {
                    // STOP
                    case 19: {
                        this.controller.setState(BotState.CLS_STATE_BOT_STOPPED);
                        break;
                    }
                    // PLAY, RESUME
                    case 11: 
                    case 13: {
                        this.controller.setState(BotState.CLS_STATE_BOT_PLAYING);
                        break;
                    }
                    // PAUSE
                    case 10: {
                        this.controller.setState(BotState.CLS_STATE_BOT_PLAYING_PAUSED);
                    }
                }
                this.callback.onSuccess(null);
                return;
            }
            // Every kind other than 0 and 1 is handled as a create reply.
            default: 
        }
        super.onReply(request, string);
        try {
            JSONObject responseBody = new JSONObject(string);
            String fileId = responseBody.optString("id", "");
            // The database row goes first, so it is removed even if deleting the file fails.
            ChatDatabase.instance.deleteMedia(((MediaItem)this.payload).id);
            try {
                // The item's id is used as the file path.
                File file = new File(((MediaItem)this.payload).id);
                if (file.exists()) {
                    file.delete();
                }
            }
            catch (Exception file) {}
            this.callback.onSuccess(fileId);
        }
        catch (JSONException e3) {
            e3.printStackTrace();
            this.callback.onError(new TimeoutError());
        }
    }

    /**
     * All kinds forward the error unchanged.
     */
    @Override
    public final void onReplyError(Request request, com.google.firebase.crashlytics.internal.metadata.RequestError meta) {
        switch (this.kind) {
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
            case 2: 
        }
        super.onReplyError(request, meta);
        this.callback.onError(meta);
    }

    /**
     * All kinds report a fresh TimeoutError.
     */
    @Override
    public final void onTimeout() {
        switch (this.kind) {
            default: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 0: {
                this.callback.onError(new TimeoutError());
                return;
            }
            case 2: 
        }
        this.callback.onError(new TimeoutError());
    }
}
