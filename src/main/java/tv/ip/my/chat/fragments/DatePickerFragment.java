/*
 * Shows a date as three scroll wheels for day, month and year, and passes the picked date on
 * through listener classes. newInstance packs the settings into the arguments Bundle, onCreate
 * reads them back into fields, and onCreateView builds the pickers and sets their ranges and
 * starting values. onAttach stores the host context as the DateChangeCallback, and the three click
 * targets get DatePickerClickListener instances that share this fragment's public fields. The
 * fields year and month hold the start date after clamping, with month zero-based as in Calendar.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;

import tv.ip.box.R;

public class DatePickerFragment extends androidx.fragment.app.Fragment
{
    public DateChangeCallback listener;

    public NumberPicker dayPicker;
    public NumberPicker monthPicker;
    public NumberPicker yearPicker;

    public TextView titleView;

    public long startDateMillis = 0;

    public int maxYear;
    public int minYear;
    public String title = "";

    public int year;
    public int month;

    /**
     * The maxBirthYears argument becomes the upper year bound, while the lower bound is fixed at
     * 1900. A null title is stored as "", so onCreateView can call isEmpty on it without a null
     * check.
     */
    public static DatePickerFragment newInstance(int maxBirthYears, long startDate, String pickerTitle)
    {
        final DatePickerFragment frag = new DatePickerFragment();

        // Supply the picker settings into the arguments.
        Bundle args = new Bundle();
        args.putLong("start_date_ts", startDate);
        args.putInt("min_year", 1900);
        args.putInt("max_year", maxBirthYears);
        args.putString("title", pickerTitle != null ? pickerTitle : "");
        frag.setArguments(args);

        return frag;
    }

    @Override
    public final void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // If the host does not implement DateChangeCallback, the cast fails, the stack trace
            // is printed, and listener stays null.
            listener = (DateChangeCallback)context;
        }
        catch(ClassCastException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // The defaults only apply when a key is missing. Without an arguments Bundle,
            // getArguments() returns null, the exception is swallowed, and every field keeps its
            // initial value.
            this.startDateMillis = getArguments().getLong("start_date_ts", 0);
            this.maxYear = getArguments().getInt("max_year", 2019);
            this.minYear = getArguments().getInt("min_year", 1900);

            this.title = getArguments().getString("title", "");
        }
        catch(final Exception ex)
        {

        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_date_picker, container, false);
        final Button exitButton = (Button) view.findViewById(R.id.btn_cancel);
        final View frameView = view.findViewById(R.id.frame_view);
        final Button saveButton = (Button) view.findViewById(R.id.btn_save);

        this.dayPicker = (NumberPicker)view.findViewById(R.id.day_picker);
        this.monthPicker = (NumberPicker)view.findViewById(R.id.month_picker);
        this.yearPicker = (NumberPicker)view.findViewById(R.id.year_picker);

        this.titleView = (TextView)view.findViewById(R.id.txt_title);

        this.dayPicker.setFormatter(new PaddedNumberFormatter(0));
        // Blocking descendant focus stops the picker's inner text field from taking focus, so
        // values change only by scrolling and no keyboard opens.
        this.dayPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        this.monthPicker.setFormatter(new PaddedNumberFormatter(1));
        this.monthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        this.yearPicker.setFormatter(new PaddedNumberFormatter(2));
        this.yearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        if(this.title.isEmpty())
        {
            this.titleView.setVisibility(View.GONE);
        }
        else
        {
            this.titleView.setVisibility(View.VISIBLE);
        }

        this.titleView.setText(this.title);

        // Setups Picker, Day then Month then Years
        this.dayPicker.setMinValue(1);
        // The day range stays 1 to 31 whatever month is shown, and nothing in this method narrows
        // it.
        this.dayPicker.setMaxValue(31);

        this.monthPicker.setMinValue(1);
        this.monthPicker.setMaxValue(12);

        this.yearPicker.setMinValue(this.minYear);
        this.yearPicker.setMaxValue(this.maxYear);

        final Calendar calendar = Calendar.getInstance();

        // Zero means no start date was given, so the calendar keeps the current time.
        if(this.startDateMillis != 0)
        {
            calendar.setTimeInMillis(this.startDateMillis);
        }

        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero. For example, a start date in March gives 2 here, and
        // the month picker is set to 3 further down.
        this.month = calendar.get(Calendar.MONTH);

        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Clamp the year to the allowed range
        if(this.year > this.maxYear)
        {
            // Only the year is clamped. For example, with maxYear 2005 and a start date in 2010,
            // the year wheel shows 2005 with the original day and month.
            this.year = this.maxYear;
        }

        if(this.year < this.minYear)
        {
            this.year = this.minYear;
        }

        // The calendar's day of month always lies in 1 to 31, so it fits the day picker's range
        // without clamping.
        this.dayPicker.setValue(day);
        this.monthPicker.setValue(this.month + 1);
        this.yearPicker.setValue(this.year);

        // The codes 0, 1 and 2 let the one listener class tell the save button, the cancel button
        // and a tap on the frame apart.
        saveButton.setOnClickListener(new DatePickerClickListener(this, 0));
        exitButton.setOnClickListener(new DatePickerClickListener(this, 1));
        frameView.setOnClickListener(new DatePickerClickListener(this, 2));

        return view;
    }
}
