/*
 * Button handler for DatePickerFragment. Action 0 reads day, month and year from the three pickers
 * and builds local midnight of that date. It stores the result in startDateMillis, reports it to
 * the listener if one is set, and closes the picker by popping the back stack. Any other action
 * only pops the back stack.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import java.util.Calendar;

public final class DatePickerClickListener implements View.OnClickListener {
    public final int action;
    public final DatePickerFragment fragment;

    public DatePickerClickListener(DatePickerFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        DatePickerFragment datePickerFragment = this.fragment;
        switch (action) {
            case 0:
                int day = datePickerFragment.dayPicker.getValue();
                // The picker counts months from 1 and Calendar from 0, so picker value 3 becomes
                // 2.
                int month = datePickerFragment.monthPicker.getValue() - 1;
                int year = datePickerFragment.yearPicker.getValue();
                Calendar calendar = Calendar.getInstance();
                // Sets local midnight; a day past the end of the month becomes its last day. The
                // leftover milliseconds from getInstance are cleared, so 1700000000123 becomes
                // 1700000000000.
                calendar.set(year, month, 1, 0, 0, 0);
                // The day was first set to 1, so getActualMaximum gives the length of the chosen
                // month rather than the current one.
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                calendar.set(Calendar.MILLISECOND, 0);
                // Dividing by 1000 and multiplying back drops any sub-second part; with
                // MILLISECOND already 0 the value does not change.
                long timeInSeconds = calendar.getTimeInMillis() / 1000;
                datePickerFragment.startDateMillis = timeInSeconds * 1000;
                DateChangeCallback dateChangeCallback = datePickerFragment.listener;
                if (dateChangeCallback != null) {
                    // The listener gets the same value that was just stored in startDateMillis.
                    dateChangeCallback.onTimeChanged(timeInSeconds * 1000);
                }
                datePickerFragment.getActivity().getSupportFragmentManager().popBackStack();
                return;
            case 1:
                datePickerFragment.getActivity().getSupportFragmentManager().popBackStack();
                return;
            default:
                datePickerFragment.getActivity().getSupportFragmentManager().popBackStack();
                return;
        }
    }
}
