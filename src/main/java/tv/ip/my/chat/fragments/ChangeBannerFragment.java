/*
 * Builds the channel banner editing screen and loads the current banner from the server. onCreate
 * makes the ResponseHandler first, and onCreateView inflates the layout, binds the back and send
 * buttons plus the text, link and enable fields, then sends a GET request through the controller's
 * data store with that handler. Back and send clicks go to BannerClickListener with modes 0 and 1.
 * When the device id or session token is missing, the session listener is told instead and nothing
 * is fetched.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import tv.ip.box.R;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.NotificationType;

public class ChangeBannerFragment extends Fragment {

    public ImageButton backButton;
    public ImageButton sendButton;

    public EditText bannerTextInput;
    public EditText bannerLinkInput;
    public CheckBox enableBannerCheckBox;

    public ResponseHandler responseCallback;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that it already exists when onCreateView hands it to the banner
        // request.
        responseCallback = new ResponseHandler(18, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_banner, container, false);

        backButton = view.findViewById(R.id.btn_back);
        sendButton = view.findViewById(R.id.btn_send);

        bannerTextInput = view.findViewById(R.id.txt_banner_txt);
        bannerLinkInput = view.findViewById(R.id.txt_banner_link);
        enableBannerCheckBox = view.findViewById(R.id.checkbox_enable_banner);

        // Both buttons share one listener class, and the mode argument alone decides which action
        // a click runs.
        backButton.setOnClickListener(new BannerClickListener(this, 0));
        sendButton.setOnClickListener(new BannerClickListener(this, 1));

        final ChatController chatController = ChatController.instance;
        final NotificationClient dataStore = chatController.dataStore;
        final String username = chatController.username;
        final ResponseHandler callback = responseCallback;
        final String deviceId = dataStore.deviceId;
        // The fetch needs both a device id and a session token. With those present but a null
        // username, the request is skipped without calling onSessionMissing.
        if (deviceId != null && dataStore.sessionToken != null) {
            if (username != null) {
                // For device id d1 and username u1 the path is "/device/d1/channel/u1". The reply
                // goes to the handler created in onCreate.
                dataStore.getRequest(String.format("/device/%s/channel/%s", deviceId, username),
                        NotificationType.NOTIFICATION_GET_CHANNEL_BANNER, callback);
            }
        } else {
            dataStore.sessionListener.onSessionMissing();
        }
        return view;
    }
}
