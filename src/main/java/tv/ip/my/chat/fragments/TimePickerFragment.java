/*
 * Lets the user pick a duration as hours, minutes and seconds. onCreate takes the controller from
 * ChatController.instance, and onCreateView reads it, so onCreate must run first. Building the
 * view caps the three pickers, splits the channel modes' level into them as seconds, and gives the
 * save button, cancel button and surrounding frame each a DurationClickListener with a different
 * action number.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import tv.ip.my.controller.ChatController;

public class TimePickerFragment extends androidx.fragment.app.Fragment {

    public ChatController controller;
    public NumberPicker hourPicker;
    public NumberPicker minutesPicker;
    public NumberPicker secondsPicker;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = ChatController.instance;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(tv.ip.box.R.layout.fragment_time_picker, container, false);

        Button cancel = view.findViewById(tv.ip.box.R.id.btn_cancel);
        View frame = view.findViewById(tv.ip.box.R.id.frame_view);
        Button save = view.findViewById(tv.ip.box.R.id.btn_save);

        hourPicker = view.findViewById(tv.ip.box.R.id.hour_picker);
        minutesPicker = view.findViewById(tv.ip.box.R.id.minutes_picker);
        secondsPicker = view.findViewById(tv.ip.box.R.id.seconds_picker);

        // With hours limited to 0–1 and minutes and seconds to 0–59, the pickers cover at most
        // 1:59:59, which is 7199 seconds.
        hourPicker.setMaxValue(1);
        hourPicker.setMinValue(0);
        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(0);
        secondsPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);


        // Worked example: a level of 3725 gives hours 1, minutes (3725 − 3600) / 60 = 2 and
        // seconds 3725 − 3600 − 120 = 5.
        int duration = controller.channelModes.level;
        int hours = duration / 3600;
        int minutes = (duration - hours * 3600) / 60;
        int seconds = duration - hours * 3600 - minutes * 60;

        // A level of 7200 or more yields an hour value above the picker's maximum of 1.
        hourPicker.setValue(hours);
        minutesPicker.setValue(minutes);
        secondsPicker.setValue(seconds);

        // One listener class serves all three views. The second argument picks the action: 0 for
        // save, 1 for cancel, 2 for the frame.
        save.setOnClickListener(new DurationClickListener(this, 0));

        cancel.setOnClickListener(new DurationClickListener(this, 1));

        frame.setOnClickListener(new DurationClickListener(this, 2));
        return view;
    }
}
