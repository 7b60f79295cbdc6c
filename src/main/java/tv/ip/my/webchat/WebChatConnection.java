package tv.ip.my.webchat;

import android.content.Context;

import tv.ip.my.controller.BaseApiClient;

public final class WebChatConnection extends BaseApiClient {
    public WebChatConnection(Context context) {
        super(context);
    }
}
