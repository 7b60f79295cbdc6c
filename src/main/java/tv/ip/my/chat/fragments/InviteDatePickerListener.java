package tv.ip.my.chat.fragments;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import tv.ip.my.invite.Invite;

/**
 * Opens a time picker once a date is chosen. The date is passed on so the time listener can
 * combine the two.
 */
public final class InviteDatePickerListener implements DatePickerDialog.OnDateSetListener {

    /** The <code>InviteListFragment</code> that owns the dialog. */
    public final InviteListFragment fragment;

    /** The <code>Invite</code> that has to change. */
    public final Invite invite;

    /** The <code>TextView</code> that has to change. */
    public final TextView textView;

    /** The <code>Invite</code> attribute that has to change. */
    public final int kind;

    /**
     * Instantiates a new listener.
     * @param fragment the <code>InviteListFragment</code> that owns the dialog.
     * @param invite the <code>Invite</code> that has to change.
     * @param textView the <code>TextView</code> that has to change.
     * @param kind the <code>Invite</code> attribute that has to change.
     */
    public InviteDatePickerListener (final InviteListFragment fragment, final Invite invite, final TextView textView, final int kind) {
        this.fragment = fragment;
        this.invite = invite;
        this.textView = textView;
        this.kind = kind;
    }

    @Override
    public final void onDateSet (final DatePicker view, final int year, final int month, final int dayOfMonth) {
        final InviteListFragment ctl = fragment;
        // With a null invite the callback does nothing and no time picker opens.
        if (invite != null) {
            final Calendar c = Calendar.getInstance();
            long inviteTimestamp;
            switch (androidx.compose.ui.node.IntEnum.ordinal(kind)) {
                case 0:
                    inviteTimestamp = invite.startAt;
                    break;
                case 1:
                    inviteTimestamp = invite.endAt;
                    break;
                default:
                    // Any other result of IntEnum.ordinal(kind) leaves the timestamp at 0, so the picker
                    // starts at the current time.
                    inviteTimestamp = 0;
                    break;
            }
            // A timestamp of 0 counts as unset. The calendar then keeps the current time to seed
            // the picker's hour and minute.
            if (inviteTimestamp != 0) {
                c.setTimeInMillis(inviteTimestamp);
            }
            final int hour = c.get(Calendar.HOUR_OF_DAY);
            final int minute = c.get(Calendar.MINUTE);
            // Launch Time Picker Dialog.
            final TimePickerDialog tpd = new TimePickerDialog(
                    ctl.getContext(),
                    new InviteTimePickerListener(ctl, year, month, dayOfMonth, textView, kind, invite),
                    hour, minute, DateFormat.is24HourFormat(ctl.getContext())
            );
            tpd.show();
        }
    }

}
