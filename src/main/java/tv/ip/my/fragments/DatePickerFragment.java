/*
 * Shows three number pickers for day, month and year and returns the chosen date to the hosting
 * activity as epoch milliseconds at local midnight, through DatePickerListener. newInstance packs
 * the start timestamp, year range and title into the arguments, and onCreate reads them back.
 * onCreateView sets the ranges, starts from the given timestamp or the current time, and wires the
 * save, cancel and backdrop taps. Each of those three exits closes by popping the activity's
 * fragment back stack.
 */
package tv.ip.my.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import tv.ip.my.R;

public class DatePickerFragment extends Fragment {

    private static final String TAG = "DatePickerFragment";

    /**
     * mMonth is zero-based, as Calendar returns it; the month picker shows it plus one.
     */
    private int mYear, mMonth, mDay;

    /**
     * Zero means no start date was given, and the pickers then start at the current time.
     */
    private long dateTs = 0;
    private int minYear;
    private int maxYear;

    private NumberPicker dayPicker;
    private NumberPicker monthPicker;
    private NumberPicker yearPicker;

    private TextView txtTitle;

    private String title = "";


    private DatePickerListener listener;

    public DatePickerFragment() {
        // Required empty public constructor
    }

    /**
     * Note the parameter order: maxYear comes before minYear. A null title is stored as "".
     */
    public static DatePickerFragment newInstance(long startDate, int maxYear, int minYear, String title) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();

        args.putLong("start_date_ts", startDate);
        args.putInt("min_year", minYear);
        args.putInt("max_year", maxYear);
        args.putString("title", title == null ? "" : title);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Missing keys fall back to 0, 2019, 1900 and "". Without arguments the exception is
            // swallowed and the field defaults remain: 0 for every number and "" for the title.
            dateTs = getArguments().getLong("start_date_ts", 0);
            maxYear = getArguments().getInt("max_year", 2019);
            minYear = getArguments().getInt("min_year", 1900);
            title = getArguments().getString("title", "");
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Set only when the activity implements DatePickerListener; otherwise it stays null
            // and save just closes.
            listener = (DatePickerFragment.DatePickerListener) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_date_picker, container, false);
        final Button btnCancel = view.findViewById(R.id.btn_cancel);
        final View frameView = view.findViewById(R.id.frame_view);
        final Button btnSave = view.findViewById(R.id.btn_save);

        dayPicker = view.findViewById(R.id.day_picker);
        monthPicker = view.findViewById(R.id.month_picker);
        yearPicker = view.findViewById(R.id.year_picker);

        txtTitle = view.findViewById(R.id.txt_title);

        // Pads to two digits, so 5 shows as "05"; Locale.ENGLISH keeps ASCII digits whatever the
        // device locale is.
        dayPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%02d", value);
            }
        });
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values change only by scrolling.
        dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        monthPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%02d", value);
            }
        });
        monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        yearPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, "%04d", value);
            }
        });
        yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // An empty title hides the title row instead of leaving a blank gap.
        if (title.isEmpty()) {
            txtTitle.setVisibility(View.GONE);
        } else {
            txtTitle.setVisibility(View.VISIBLE);
        }
        txtTitle.setText(title);

        // The day range is always 1–31. On save a day past the end of the month becomes the
        // month's last day, so 31/02/2021 is saved as 28 February.
        dayPicker.setMinValue(1);
        dayPicker.setMaxValue(31);


        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);

        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);


        // Calendar.getInstance uses the default time zone, so the start fields are local date
        // parts.
        final Calendar c = Calendar.getInstance();
        if (dateTs != 0) {
            c.setTimeInMillis(dateTs);
        }

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Only the year is clamped: a current year of 2025 with maxYear 2019 starts at 2019. Day
        // and month always fall within 1–31 and 1–12.
        if (mYear > maxYear)
            mYear = maxYear;
        if (mYear < minYear)
            mYear = minYear;

        dayPicker.setValue(mDay);
        monthPicker.setValue(mMonth + 1);
        yearPicker.setValue(mYear);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final int day = dayPicker.getValue();
                // The month goes back to zero-based for Calendar.
                final int month = monthPicker.getValue() - 1;
                final int year = yearPicker.getValue();

                final Calendar c = Calendar.getInstance();
                // Local midnight. set() does not clear milliseconds, so they are cleared next:
                // 1612137600123 becomes 1612137600000.
                c.set(year, month, 1, 0, 0, 0);
                // Setting day 1 first keeps a lenient Calendar from rolling 31 February into March
                // before getActualMaximum reads the month's length.
                c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                c.set(Calendar.MILLISECOND, 0);
                dateTs = (c.getTimeInMillis() / 1000) * 1000;
                // With no listener the date is computed but not reported, and the fragment still
                // closes.
                if (listener != null) {
                    listener.onDateResult(dateTs);
                }
                close();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        frameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        setupButons();

        return view;
    }

    /**
     * Pops the top entry of the activity's back stack, which is the same exit for save, cancel and
     * a backdrop tap.
     */
    public void close() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void setupButons() {
    }

    /**
     * Implemented by the host activity; the value is epoch milliseconds at local midnight of the
     * chosen day.
     */
    public interface DatePickerListener {
        void onDateResult(long dateTs);
    }
}
