/*
 * One click handler for ChannelEventSetupFragment's buttons, chosen by mode. Mode 0 closes the
 * fragment, mode 1 starts picking a date, and mode 2 or any other value saves through saveEvent.
 */
package tv.ip.my.chat.fragments;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

public final class FragmentClickListener implements View.OnClickListener {

    public final int mode;
    public final ChannelEventSetupFragment fragment;

    public FragmentClickListener(ChannelEventSetupFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0:
                fragment.closeFragment();
                break;
            case 1:
                fragment.getClass();
                final Calendar c = Calendar.getInstance();
                // An eventTime of 0 means no stored time, so the picker opens on today. Otherwise
                // it opens on the stored event's date.
                if (fragment.eventTime != 0) {
                    c.setTimeInMillis(fragment.eventTime);
                }
                fragment.year = c.get(Calendar.YEAR);
                fragment.month = c.get(Calendar.MONTH);
                fragment.day = c.get(Calendar.DAY_OF_MONTH);

                // The chosen date goes to DatePickedListener, which then opens the time picker.
                final DatePickerDialog dialog = new DatePickerDialog(fragment.getContext(), new DatePickedListener(fragment), fragment.year, fragment.month, fragment.day);
                dialog.show();
                break;
            case 2:
                ChannelEventSetupFragment.saveEvent(fragment);
                break;
            // Any unknown mode saves, the same as mode 2.
            default:
                ChannelEventSetupFragment.saveEvent(fragment);
                break;
        }
    }
}
