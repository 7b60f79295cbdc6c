/*
 * Edits up to three welcome messages for the current channel. When the view is created, the stored
 * messages are requested and the listener built in onCreate fills the three boxes in order. On
 * send, the non-blank boxes are gathered in order and saved through setChannelWelcomeMessage.
 * Success closes the screen, and an error leaves it open with no feedback.
 */
package tv.ip.my.fragments;

import tv.ip.my.util.NotificationType;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.util.NotificationParams;

public class ChangeWelcomeMessageFragment extends Fragment {

    /**
     * Log tag
     */
    private static final String TAG = "ChannelAudienceFragment";

    // Interface
    private ImageButton btnClose;
    private ImageButton btnSend;
    private EditText txtWelcome1;
    private EditText txtWelcome2;
    private EditText txtWelcome3;

    public static ChangeWelcomeMessageFragment newInstance() {
        ChangeWelcomeMessageFragment fragment = new ChangeWelcomeMessageFragment();
        return fragment;
    }

    /**
     * Listener for the channel welcome message response
     */
    private ResponseListener mResponseListener;

    /**
     * Creator
     *
     */
    public ChangeWelcomeMessageFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before the views exist; it writes to the three text fields assigned in
        // onCreateView.
        mResponseListener = new ResponseListener() {

            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {

                try{
                    // Only the welcome-message read type is handled; the outer catch also covers a
                    // null activity after detach.
                    if (type == NotificationType.NOTIFICATION_GET_CHANNEL_WELCOME_MESSAGE) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // optJSONArray gives null when the key is missing or not an
                                    // array, so nothing is filled. A missing body makes
                                    // getJSONObject throw, which is caught below.
                                    JSONArray jsonArray =
                                            ((JSONObject) response).getJSONObject("body").optJSONArray("welcomeMessages");

                                    if (jsonArray != null) {

                                        int msgCount = 0;

                                        // Entries without "text" are skipped and do not use up a
                                        // box. Example: [{text:"A"},{x:1},{text:"B"}] puts "A" in
                                        // box 1 and "B" in box 2, and leaves box 3 untouched.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonMsg = jsonArray.getJSONObject(i);
                                            if (jsonMsg.has("text")) {

                                                if (AppController.DEBUG)
                                                    Log.d("WELCOMEMSGLOG", jsonMsg.getString("text"));

                                                // Once three boxes are filled, return leaves run()
                                                // and later entries are ignored. An element that is
                                                // not an object makes getJSONObject(i) throw, and
                                                // the boxes already filled stay.
                                                if (msgCount >= 3)
                                                    return;

                                                if (msgCount == 0)
                                                    txtWelcome1.setText(jsonMsg.getString("text"));
                                                else if (msgCount == 1)
                                                    txtWelcome2.setText(jsonMsg.getString("text"));
                                                else if (msgCount == 2)
                                                    txtWelcome3.setText(jsonMsg.getString("text"));

                                                msgCount++;
                                            }
                                        }
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                } catch (Exception e) { }

            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Create view
        View view = inflater.inflate(R.layout.fragment_change_welcome_message, container, false);

        btnClose = (ImageButton) view.findViewById(R.id.btn_back);
        btnSend = (ImageButton) view.findViewById(R.id.btn_send);
        txtWelcome1 = (EditText) view.findViewById(R.id.txt_welcome_msg_1);
        txtWelcome2 = (EditText) view.findViewById(R.id.txt_welcome_msg_2);
        txtWelcome3 = (EditText) view.findViewById(R.id.txt_welcome_msg_3);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               closeView();
            }
        });


        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Box order is kept, but blank boxes are dropped, so entries shift: "", "Hi",
                // "Bye" sends ["Hi","Bye"]. Text is added untrimmed, and if all boxes are blank an
                // empty list is sent.
                List<String> message = new ArrayList<>();
                String msg1 = txtWelcome1.getText().toString();
                String msg2 = txtWelcome2.getText().toString();
                String msg3 = txtWelcome3.getText().toString();

                if (!msg1.trim().isEmpty())
                    message.add(msg1);

                if (!msg2.trim().isEmpty())
                    message.add(msg2);

                if (!msg3.trim().isEmpty())
                    message.add(msg3);

                AppController.getInstance().getMyServicesController().setChannelWelcomeMessage
                        (AppController.getInstance().getChannel(), message, new ResponseListener() {
                    @Override
                    public void onSuccess(Object response, NotificationType type) throws JSONException {
                        closeView();
                    }

                    // Errors are ignored, so a failed save leaves the screen open with no message.
                    @Override
                    public void onError(ResponseError error, Object response, NotificationType type) {

                    }
                });
            }
        });

        // The stored messages are requested on every view creation, and the result is applied
        // through mResponseListener.
        AppController.getInstance().getMyServicesController().getChannelWelcomeMessage(AppController.getInstance().getChannel(), mResponseListener);

        return view;
    }


    /**
     * Swallows exceptions such as a null activity after detach, so a save that succeeds late does
     * nothing.
     */
    public void closeView() {
        try {
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception error) {

        }
    }

}
