package tv.ip.my.chat.fragments;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;

import tv.ip.my.invite.Invite;

/**
 * Completes the date chosen by InviteDatePickerListener with a time and writes the result to the
 * invite.
 */
public final class InviteTimePickerListener implements TimePickerDialog.OnTimeSetListener {

    /** The <code>InviteListFragment</code> that owns the dialog. */
    public final InviteListFragment fragment;

    /** The <code>{@link DatePicker}</code> year. */
    public final int year;

    /** The <code>{@link DatePicker}</code> month. */
    public final int month;

    /** The <code>{@link DatePicker}</code> day. */
    public final int dayOfMonth;

    /** The <code>TextView</code> that has to change. */
    public final TextView textView;

    /** The <code>{@link Invite}</code> attribute that has to change. */
    public final int kind;

    /** The <code>{@link Invite}</code> that has to change. */
    public final Invite invite;

    /**
     * Instantiates a new listener.
     * @param fragment the <code>InviteListFragment</code> that owns the dialog.
     * @param year the <code>{@link DatePicker}</code> year.
     * @param month the <code>{@link DatePicker}</code> month.
     * @param dayOfMonth the <code>{@link DatePicker}</code> day.
     * @param textView the <code>TextView</code> that has to change.
     * @param kind the <code>{@link Invite}</code> attribute that has to change.
     * @param invite the <code>{@link Invite}</code> that has to change.
     */
    public InviteTimePickerListener (final InviteListFragment fragment, final int year, final int month, final int dayOfMonth, final TextView textView, final int kind, final Invite invite) {
        this.fragment = fragment;
        this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.textView = textView;
        this.kind = kind;
        this.invite = invite;
    }

    @Override
    public final void onTimeSet (final TimePicker view, int hour, final int minute) {
        final InviteListFragment ctl = fragment;
        // Combine the chosen date and time, truncated to whole seconds.
        final Calendar calendar = Calendar.getInstance();
        // DatePicker months are 0-based, like Calendar months, so the month is passed unchanged.
        calendar.set(year, month, dayOfMonth, hour, minute, 0);
        // Calendar.set leaves the current milliseconds in place, and this division drops them. For
        // example, 1234567 becomes 1234000.
        final long timestamp = calendar.getTimeInMillis() / 1000 * 1000;
        final String datetime = ctl.formatTimestamp(timestamp);
        textView.setText(datetime);

        // Results other than 0 and 1 update only the text, not the invite.
        switch (androidx.compose.ui.node.IntEnum.ordinal(kind)) {
            case 0:
                invite.startAt = timestamp;
                break;
            case 1:
                invite.endAt = timestamp;
                break;
        }
    }

}
