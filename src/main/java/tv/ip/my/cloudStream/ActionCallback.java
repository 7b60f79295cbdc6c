/*
 * Turns the answer to one CloudController request into a Callback outcome, using the kind fixed at
 * construction to pick a branch. Kind 0 serves sendCommand and kind 1 serves sendAction. For both,
 * the payload is the CommandType sent, and a reply moves the controller to the matching BotState
 * before success is reported with no result. Any other kind, such as 2 from create, treats the
 * payload as a MediaItem and removes its database row and local file once the reply parses. Errors
 * and timeouts reach onError the same way for every kind.
 */
package tv.ip.my.cloudStream;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.MediaItem;

public final class ActionCallback extends com.google.android.gms.dynamite.RequestListener {
    /**
     * Selects the branch; any value other than 0 and 1 takes the MediaItem path in onReply.
     */
    public final int kind;
    public final CloudController controller;
    /**
     * onReply casts this to CommandType or MediaItem according to kind, so the two must agree.
     */
    public final Object payload;
    public final Callback callback;

    public ActionCallback(CloudController controller, Object payload, Callback callback, int type) {
        this.kind = type;
        this.controller = controller;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public final void onReply(Request request, String reply) {
        switch (this.kind) {
            // Recording commands: START and RESUME both mean recording, and PAUSE means recording
            // paused.
            case 1: {
                super.onReply(request, reply);
                // Commands not listed leave the state alone but still report success.
                switch ((CommandType)this.payload) {
                    case STOP: {
                        this.controller.setState(BotState.CLS_STATE_BOT_STOPPED);
                        break;
                    }
                    case RESUME: 
                    case START: {
                        this.controller.setState(BotState.CLS_STATE_BOT_RECORDING);
                        break;
                    }
                    case PAUSE: {
                        this.controller.setState(BotState.CLS_STATE_BOT_RECORDING_PAUSED);
                    }
                }
                this.callback.onSuccess(null);
                return;
            }
            // Playback commands: here RESUME means playing, so the same command lands in a
            // different state depending on the kind.
            case 0: {
                super.onReply(request, reply);
                switch ((CommandType)this.payload) {
                    case STOP: {
                        this.controller.setState(BotState.CLS_STATE_BOT_STOPPED);
                        break;
                    }
                    case PLAY: 
                    case RESUME: {
                        this.controller.setState(BotState.CLS_STATE_BOT_PLAYING);
                        break;
                    }
                    case PAUSE: {
                        this.controller.setState(BotState.CLS_STATE_BOT_PLAYING_PAUSED);
                    }
                }
                this.callback.onSuccess(null);
                return;
            }
            default: 
        }
        super.onReply(request, reply);
        try {
            // A reply that is not a JSON object reports a TimeoutError and leaves the row and file
            // in place, because the parse happens before either is removed.
            JSONObject responseBody = new JSONObject(reply);
            String fileId = responseBody.optString("id", "");
            ChatDatabase.instance.deleteMedia(((MediaItem)this.payload).id);
            try {
                // The item's id doubles as the file path; any failure here is swallowed so success
                // is still reported, with an empty string if the reply had no id.
                File file = new File(((MediaItem)this.payload).id);
                if (file.exists()) {
                    file.delete();
                }
            }
            catch (Exception ignored) {}
            this.callback.onSuccess(fileId);
        }
        catch (JSONException e) {
            e.printStackTrace();
            this.callback.onError(new TimeoutError());
        }
    }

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
