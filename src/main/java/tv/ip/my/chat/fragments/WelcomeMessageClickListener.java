/*
 * Handles the back and save buttons of ChangeWelcomeMessageFragment. Action 0 pops the back stack
 * and ignores any failure. Any other action collects the non-blank messages from the three fields
 * in order, then POSTs them as JSON to the welcome-messages endpoint of the user's channel. The
 * reply goes to a ResponseHandler with code 21. A missing device id or session token calls
 * onSessionMissing, and a null username sends nothing.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.PayloadKey;
import tv.ip.my.util.NotificationType;

public final class WelcomeMessageClickListener implements View.OnClickListener {

    public final int action;
    public final ChangeWelcomeMessageFragment fragment;

    public WelcomeMessageClickListener(ChangeWelcomeMessageFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                fragment.getClass();
                try {
                    // An exception here, such as getActivity returning null after detach, is
                    // swallowed, so the click simply does nothing.
                    fragment.getActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                }
                break;
            default:
                ArrayList<String> messages = new ArrayList<>();

                String welcomeMsg1 = fragment.welcomeMessage1.getText().toString();
                String welcomeMsg2 = fragment.welcomeMessage2.getText().toString();
                String welcomeMsg3 = fragment.welcomeMessage3.getText().toString();

                // The trim is used only for the blank check; the untrimmed text is what gets sent.
                // Fields "Hi", "  ", "Bye" give ["Hi", "Bye"]. If all three are blank, an empty
                // array is still posted.
                if (!welcomeMsg1.trim().isEmpty()) {
                    messages.add(welcomeMsg1);
                }
                if (!welcomeMsg2.trim().isEmpty()) {
                    messages.add(welcomeMsg2);
                }
                if (!welcomeMsg3.trim().isEmpty()) {
                    messages.add(welcomeMsg3);
                }

                ChatController chatController = ChatController.instance;
                final NotificationClient dataStore = chatController.dataStore;
                final String username = chatController.username;
                // A new handler is made on each save click and holds this listener.
                final ResponseHandler callback = new ResponseHandler(21, this);
                final String deviceId = dataStore.deviceId;
                if (deviceId != null && dataStore.sessionToken != null) {
                    if (username != null) {
                        // For device id d1 and username u1 the path is
                        // "/device/d1/channel/u1/welcome-messages".
                        String path = String.format("/device/%s/channel/%s/welcome-messages", deviceId, username);
                        // The body takes the form
                        // {"welcomeMessages":[{"text":"Hi"},{"text":"Bye"}]}, one object per kept
                        // message in field order.
                        JSONObject body = new JSONObject();
                        JSONArray array = new JSONArray();
                        try {
                            for (String message : messages) {
                                JSONObject entry = new JSONObject();
                                entry.put("text", message);
                                array.put(entry);
                            }
                            body.put("welcomeMessages", array);
                            // The media type comes from PayloadKey.get(). The request is sent only
                            // if building the JSON raised no exception.
                            dataStore.postRequest(path,
                                    okhttp3.RequestBody.create(body.toString(), PayloadKey.get()),
                                    NotificationType.NOTIFICATION_SET_CHANNEL_WELCOME_MESSAGE, callback);
                        } catch (JSONException e) {
                            // If a JSON put fails, the error is printed and no request is sent.
                            e.printStackTrace();
                        }
                    }
                } else {
                    dataStore.sessionListener.onSessionMissing();
                }
                break;
        }
    }
}
