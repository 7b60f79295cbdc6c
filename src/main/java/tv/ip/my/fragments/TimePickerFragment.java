/*
 * Lets the user set a tribune duration with hour, minute and second pickers. The pickers start
 * from the channel data's current duration, and the result goes back through AppController.
 * onCreateView splits the stored seconds into the three picker values. Save joins them back
 * together: a total of zero disables the tribune, and any other total enables it. Save, Cancel and
 * a backdrop tap all dismiss the fragment by popping the back stack.
 */
package tv.ip.my.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;

public class TimePickerFragment extends Fragment {
    private static final String TAG = "TimePickerFragment";
    private AppController mAppController;
    private NumberPicker hourPicker;
    private NumberPicker minutesPicker;
    private NumberPicker secondsPicker;

    public TimePickerFragment() {
        // Required empty public constructor
    }

    public static TimePickerFragment newInstance() {
        return new TimePickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached singleton; onCreate runs before onCreateView, so it is set before the pickers are
        // filled and before any save.
        mAppController = AppController.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_time_picker, container, false);

        Button btnCancelar = v.findViewById(R.id.btn_cancel);
        View mFrameView = v.findViewById(R.id.frame_view);
        Button btnSalvar = v.findViewById(R.id.btn_save);
        hourPicker = (NumberPicker) v.findViewById(R.id.hour_picker);
        minutesPicker = (NumberPicker) v.findViewById(R.id.minutes_picker);
        secondsPicker = (NumberPicker) v.findViewById(R.id.seconds_picker);

        // Hours are limited to 0 or 1, so the longest selectable duration is 1*3600 + 59*60 + 59 =
        // 7199 seconds.
        hourPicker.setMaxValue(1);
        hourPicker.setMinValue(0);

        minutesPicker.setMaxValue(59);
        minutesPicker.setMinValue(0);

        secondsPicker.setMaxValue(59);
        secondsPicker.setMinValue(0);

        // Splits the stored seconds into picker values, for example 3725 gives hour 1, remanescent
        // 125, minutes 2 and seconds 5.
        int tribuneDuration = mAppController.getChannelData().getTribuneDuration();
        int hour = tribuneDuration / 3600;
        int remanescent = tribuneDuration - (hour * 3600);
        int minutes = remanescent / 60;
        int seconds = remanescent - (minutes * 60);

        hourPicker.setValue(hour);
        minutesPicker.setValue(minutes);
        secondsPicker.setValue(seconds);

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recombines the pickers into seconds, for example 0 h, 2 min and 5 s give 125.
                int duration = (hourPicker.getValue() * 3600) + (minutesPicker.getValue() * 60) + secondsPicker.getValue();
                // A zero total turns the tribune off rather than enabling it with no time.
                if (duration == 0) {
                    mAppController.disableTribune();
                } else {
                    mAppController.enableTribune(duration);
                }

                TimePickerFragment.this.close();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment.this.close();
            }
        });

        mFrameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment.this.close();
            }
        });

        setupButons();

        return v;
    }

    /**
     * Pops the top back-stack entry; it needs an attached fragment, because getActivity() is null
     * after detach.
     */
    public void close() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setupButons() {
    }
}
