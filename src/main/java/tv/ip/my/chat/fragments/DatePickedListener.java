/*
 * Second step of picking an event date and time. It stores the chosen year, month and day on
 * ChannelEventSetupFragment, seeds hour and minute, then opens a TimePickerDialog that reports to
 * TimeSetListener. The month is stored as DatePicker delivers it, 0-based like Calendar.MONTH.
 */
package tv.ip.my.chat.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.Calendar;

public final class DatePickedListener implements DatePickerDialog.OnDateSetListener {

    public final ChannelEventSetupFragment fragment;

    public DatePickedListener(ChannelEventSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        fragment.year = year;
        fragment.month = month;
        fragment.day = dayOfMonth;
        fragment.getClass();
        final Calendar calendar = Calendar.getInstance();
        if (fragment.eventTime != 0) {
            calendar.setTimeInMillis(fragment.eventTime);
        }
        // The time defaults to the
        // existing event time, or to now when eventTime is 0.
        fragment.hour = calendar.get(Calendar.HOUR_OF_DAY);
        fragment.minute = calendar.get(Calendar.MINUTE);
        // The time picker uses 24-hour format only when the device setting says so.
        new TimePickerDialog(fragment.getContext(), new TimeSetListener(fragment), fragment.hour, fragment.minute, DateFormat.is24HourFormat(fragment.getContext())).show();
    }
}
