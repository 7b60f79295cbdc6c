/*
 * Completes the event moment on the channel event setup fragment by combining the picked hour and
 * minute with its stored date into an epoch time in milliseconds.
 */
package tv.ip.my.chat.fragments;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final ChannelEventSetupFragment fragment;

    public TimeSetListener(ChannelEventSetupFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.app.TimePickerDialog.OnTimeSetListener
    public final void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
        ChannelEventSetupFragment channelEventSetupFragment = this.fragment;
        channelEventSetupFragment.hour = hourOfDay;
        channelEventSetupFragment.minute = minute;
        Calendar instance = Calendar.getInstance();
        // Seconds are set to 0, but the calendar keeps its current milliseconds.
        instance.set(channelEventSetupFragment.year, channelEventSetupFragment.month, channelEventSetupFragment.day, channelEventSetupFragment.hour, channelEventSetupFragment.minute, 0);
        // Dividing and then multiplying by 1000 drops those milliseconds; for example,
        // 1700000000123 becomes 1700000000000.
        long eventTime = channelEventSetupFragment.eventTime = (instance.getTimeInMillis() / 1000) * 1000;
        // Picking a time also switches the event on before the shown date and time are refreshed.
        channelEventSetupFragment.enabledSwitch.setChecked(true);
        ChannelEventSetupFragment.updateDateTime(channelEventSetupFragment, eventTime);
    }
}
