/*
 * Handles the buttons of a TimePickerFragment by a fixed action code. Code 0 reads hours, minutes
 * and seconds from the three pickers. A zero total disables the tribune, while a non-zero total
 * with a non-empty username sends a TRIBUNE_ENABLE notice and adjusts channel modes. Every code
 * then pops the activity's fragment back stack, which closes the picker.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import java.util.Locale;

import tv.ip.my.controller.ChatController;
import tv.ip.my.util.ChannelMode;

public final class DurationClickListener implements View.OnClickListener {

    /** The identifier of the action. */
    public final int action;

    /** The <code>TimePickerFragment</code> that owns the listener. */
    public final TimePickerFragment owner;

    /**
     * Instantiates a new listener.
     * @param owner the <code>TimePickerFragment</code> that owns the listener.
     * @param action the identifier of the action.
     */
    public DurationClickListener (final TimePickerFragment owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick (final View v) {
        switch (action) {
            case 0:
                final TimePickerFragment tl = owner;
                final int hour = tl.hourPicker.getValue();
                final int mins = tl.minutesPicker.getValue();
                final int secs = tl.secondsPicker.getValue();
                // Total in seconds, e.g. 1 h 2 min 5 s gives 3600 + 120 + 5 = 3725.
                final int interval = hour * 60 * 60 + mins * 60 + secs;
                if (interval == 0) {
                    tl.controller.disableTribune();
                } else  if (tl.controller.username != null && !tl.controller.username.isEmpty()) {
                    // The notice carries the pre-incremented retryCount, the username after '#'
                    // and the interval in milliseconds, so 3725 s is sent as 3725000.
                    // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale.
                    tl.controller.sendNotice(String.format(
                            Locale.ENGLISH,
                            "TRIBUNE_ENABLE %d #%s %d",
                            ++tl.controller.retryCount,
                            tl.controller.username,
                            interval * 1000
                    ), tl.controller.settings.acsNick, false);

                    // When the channel has a delay, the minus form of SELFVOICE is set for this
                    // username.
                    if (tl.controller.channelModes.hasDelay) {
                        final ChatController controller = tl.controller;
                        controller.setChannelMode(ChannelMode.getMinusSymbol(ChannelMode.SELFVOICE), tl.controller.username, "");
                    }
                    // VOICELIMIT "7" is sent when no limit is set or the current limit is below 2.
                    if (!tl.controller.channelModes.hasLimit || tl.controller.channelModes.limit < 2) {
                        ChatController controller2 = tl.controller;
                        controller2.sendCommand(ChannelMode.VOICELIMIT, "7");
                    }
                    if (!tl.controller.channelModes.forced) {
                        ChatController controller3 = tl.controller;
                        controller3.sendCommand(ChannelMode.MULTIVOICE, "");
                    }
                }
                owner.getActivity().getSupportFragmentManager().popBackStack();
                break;
            case 1:
                // Code 1 and any other code only close the picker without touching the controller.
                owner.getActivity().getSupportFragmentManager().popBackStack();
                break;
            default:
                owner.getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

}
