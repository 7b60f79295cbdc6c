package tv.ip.my.cloudStream;

import tv.ip.my.controller.ChatController;
import tv.ip.my.model.MediaItem;

/**
 * The upload roles of RealmApiClient: mode 0 keeps the item in the CloudController queue until the
 * cloud stream answers; the (ChatController, callback, item) form is the HTTP callback of the upload.
 */
public class UploadCallback extends RealmApiClient {
    public UploadCallback(int mode, Object state, Object target, Object owner) {
        super(mode, state, target, owner);
    }

    public UploadCallback(ChatController chatController, RealmApiClient itemView, MediaItem media) {
        super(chatController, itemView, media);
    }
}
