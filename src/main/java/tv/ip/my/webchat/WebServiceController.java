package tv.ip.my.webchat;

import android.content.Context;

import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;

import tv.ip.my.util.NotificationType;

/**
 * The web chat server of WebChatController: commands are posted as JSON to the server the web
 * client named; without a server nothing is sent.
 */
public final class WebServiceController extends WebChatConnection {

    public WebServiceController(Context context) {
        super(context);
    }

    public void setServer(String server) {
        this.baseUrl = server;
    }

    public String getServer() {
        return this.baseUrl;
    }

    public void sendCommand(String body, Callback listener) {
        if (this.baseUrl == null) {
            return;
        }
        Request request = new Request.Builder()
                .url(this.baseUrl)
                .headers(this.httpHeaders)
                .header("X-Sequence-Number", nextSequenceNumber())
                .tag(Object.class, NotificationType.NOTIFICATION_WEBCHAT_COMMAND)
                .post(RequestBody.create(body, jsonMediaType()))
                .build();
        this.httpClient.newCall(request).enqueue(listener);
    }
}
