/*
 * Shows a screen with three welcome-message text fields plus back and send buttons, and requests
 * the channel's current welcome message as soon as its view is built. The request goes through the
 * shared ChatController's notification client, addressed by device id and the controller's
 * username. Its reply goes to the response handler built in onCreate with code 20. Both buttons
 * use one listener class told apart by an index: 0 for back and 1 for send.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.NotificationType;

public class ChangeWelcomeMessageFragment extends androidx.fragment.app.Fragment {
    public ImageButton backButton;
    public ImageButton sendButton;
    public EditText welcomeMessage1;
    public EditText welcomeMessage2;
    public EditText welcomeMessage3;
    public ResponseHandler responseHandler;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The handler is created in onCreate so it exists before onCreateView sends the request that answers to
        // it.
        this.responseHandler = new ResponseHandler(20, this);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(tv.ip.box.R.layout.fragment_change_welcome_message, viewGroup, false);
        this.backButton = (ImageButton) inflate.findViewById(tv.ip.box.R.id.btn_back);
        this.sendButton = (ImageButton) inflate.findViewById(tv.ip.box.R.id.btn_send);
        this.welcomeMessage1 = (EditText) inflate.findViewById(tv.ip.box.R.id.txt_welcome_msg_1);
        this.welcomeMessage2 = (EditText) inflate.findViewById(tv.ip.box.R.id.txt_welcome_msg_2);
        this.welcomeMessage3 = (EditText) inflate.findViewById(tv.ip.box.R.id.txt_welcome_msg_3);
        this.backButton.setOnClickListener(new WelcomeMessageClickListener(this, 0));
        this.sendButton.setOnClickListener(new WelcomeMessageClickListener(this, 1));
        ChatController instance = ChatController.instance;
        NotificationClient notificationClient = instance.dataStore;
        String username = instance.username;
        ResponseHandler responseHandler = this.responseHandler;
        String deviceId = notificationClient.deviceId;
        // An authorized request needs both the device id and the secret. If either is missing, the
        // client's listener is told through onMissingCredentials and nothing is sent.
        if (deviceId == null || notificationClient.secret == null) {
            notificationClient.listener.onMissingCredentials();
        } else if (username != null) {
            // Example: device id abc and username bob give the path
            // /device/abc/channel/bob?reqadmin=1.
            notificationClient.sendAuthorized(String.format("/device/%s/channel/%s?reqadmin=1", deviceId, username), NotificationType.NOTIFICATION_GET_CHANNEL_WELCOME_MESSAGE, responseHandler);
        }
        return inflate;
    }
}
