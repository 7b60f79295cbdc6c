package tv.ip.my.webchat;

import android.content.Context;

import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.util.NotificationType;

public class WebChatConnection extends BaseApiClient {
    /** The web server the web client named; every request of this connection goes there. */
    public String baseUrl;

    public WebChatConnection(Context context) {
        super(context);
    }

    @Override
    public String baseUrlFor(NotificationType type) {
        return baseUrl;
    }
}
