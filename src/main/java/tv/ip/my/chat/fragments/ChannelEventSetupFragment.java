/*
 * Lets the user view and save a channel's scheduled event: a title, a description, a time and an
 * enabled switch. onCreate builds the ResponseHandler. onCreateView inflates the layout, gives
 * each button a listener that knows its view by an index, and asks the server for the current
 * event through the shared NotificationClient. saveEvent checks the fields and sends a PUT with a
 * JSON body to the same device and channel event path. updateDateTime shows a timestamp in the
 * date-time view. Both requests need a device id and a secret; without them the client's listener
 * is told and nothing is sent.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.NotificationType;

public class ChannelEventSetupFragment extends androidx.fragment.app.Fragment {
    public static final int DEFAULT_CODE = 0;
    public ImageButton backButton;
    public Button confirmButton;
    public ImageButton sendButton;
    public EditText titleField;
    public EditText descriptionField;
    public SwitchCompat enabledSwitch;
    public TextView dateTimeView;

    public ResponseHandler callback;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;

    /**
     * Event time in epoch milliseconds; 0 means no time has been chosen. saveEvent refuses to
     * enable an event whose time is 0, and updateDateTime shows an empty string for 0.
     */
    public long eventTime = 0;


    public ChannelEventSetupFragment() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateView, because the GET request started in onCreateView
        // passes this handler to receive its response.
        callback = new ResponseHandler(22, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_channel_event_setup, container, false);

        backButton = rootView.findViewById(R.id.btn_back);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        sendButton = rootView.findViewById(R.id.btn_send);
        titleField = rootView.findViewById(R.id.txt_title);
        descriptionField = rootView.findViewById(R.id.txt_description);
        dateTimeView = rootView.findViewById(R.id.txt_date_time);
        enabledSwitch = rootView.findViewById(R.id.switch_enable_event);

        // The index tells each listener which view it serves: 0 back, 1 date-time text, 2 send, 3
        // confirm.
        backButton.setOnClickListener(new FragmentClickListener(this, 0));
        dateTimeView.setOnClickListener(new FragmentClickListener(this, 1));
        sendButton.setOnClickListener(new FragmentClickListener(this, 2));
        confirmButton.setOnClickListener(new FragmentClickListener(this, 3));

        // The controller's username serves as the channel id in the request path.
        NotificationClient dataStore = ChatController.instance.dataStore;
        String channelId = ChatController.instance.username;
        ResponseHandler handler = callback;
        String deviceId = dataStore.deviceId;
        // With no device id or no secret, the listener is notified and the view is returned
        // without a fetch, so the fields keep their inflated contents.
        if (deviceId == null || dataStore.secret == null) {
            dataStore.listener.onMissingCredentials();
            return rootView;
        }

        // A null username skips the fetch without any notice.
        if (channelId != null) {
            // For example, device id "d1" and channel "c1" give "/device/d1/channel/c1/event".
            String path = String.format("/device/%s/channel/%s/event", deviceId, channelId);
            dataStore.sendAuthorized(path, NotificationType.NOTIFICATION_GET_CHANNEL_EVENT, handler);
        }

        return rootView;
    }

    /**
     * Calls loadNextPage on the host, then pops the back stack. If the host is not a
     * MyActivityController or there is no activity, the exception is swallowed and the fragment
     * stays on screen.
     */
    public final void closeFragment() {
        try {
            ((MyActivityController) getActivity()).loadNextPage();
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * Formats a millisecond timestamp as the locale's short date plus a time, using "HH:mm:ss"
     * when the device uses 24-hour time and "hh:mm:ss a" otherwise. For example, 14:05:09 shows as
     * "14:05:09" in 24-hour mode and as "02:05:09" plus the locale's PM marker in 12-hour mode. A
     * value of 0 clears the view.
     */
    public static void updateDateTime(ChannelEventSetupFragment fragment, long value) {
        String timeValue;
        if (value == 0) {
            timeValue = "";
        } else {
            java.text.DateFormat dateFormat = java.text.SimpleDateFormat.getDateInstance(java.text.SimpleDateFormat.SHORT, Locale.getDefault());
            String dateStr = dateFormat.format(value);
            String format = DateFormat.is24HourFormat(fragment.getContext()) ? "HH:mm:ss" : "hh:mm:ss a";
            String timeStr = DateFormat.format(format, value).toString();
            timeValue = dateStr + " " + timeStr;
        }
        fragment.dateTimeView.setText(timeValue);
    }

    /**
     * An enabled event needs a non-empty title, a non-empty description and a non-zero time, or a
     * toast is shown and nothing is sent. A disabled event is still sent with its title and
     * description, but with time 0.
     */
    public static void saveEvent(ChannelEventSetupFragment fragment) {
        boolean isEnable = fragment.enabledSwitch.isChecked();
        String title = fragment.titleField.getText().toString();
        String description = fragment.descriptionField.getText().toString();

        if (isEnable && (title.isEmpty() || description.isEmpty() || fragment.eventTime == 0)) {
            Toast.makeText(fragment.getContext(), "Para ativar o evento é preciso preencher todos os campos.", Toast.LENGTH_LONG).show();
            return;
        } else if (!isEnable) {
            // Zeroes the fragment's own eventTime as well, so the cleared time stays in effect
            // after this save.
            fragment.eventTime = 0L;
        }

        NotificationClient dataStore = ChatController.instance.dataStore;
        String channelId = ChatController.instance.username;
        long time = fragment.eventTime;
        ResponseHandler handler = fragment.callback;
        String deviceId = dataStore.deviceId;
        // Same credential check as in onCreateView; a missing id or secret stops the save before
        // any request is built.
        if (deviceId == null || dataStore.secret == null) {
            dataStore.listener.onMissingCredentials();
            return;
        }

        if (channelId != null) {
            String path = String.format("/device/%s/channel/%s/event", deviceId, channelId);

            // Body example: {"title":"Show","description":"Live","time":0}. A JSONException from
            // put is only printed, and then no request is sent.
            JSONObject event = new JSONObject();
            try {
                event.put("title", title);
                event.put("description", description);
                event.put("time", time);
                dataStore.sendPut(path, okhttp3.RequestBody.create(event.toString(), BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_SET_CHANNEL_EVENT, handler);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
