/*
 * NumberPicker formatter that pads values with zeros using English digits. A digits value of 0 or
 * 1 gives two places; any other value gives four.
 */
package tv.ip.my.chat.fragments;

import android.widget.NumberPicker;

import java.util.Locale;

public final class PaddedNumberFormatter implements NumberPicker.Formatter {
    public final int digits;

    public PaddedNumberFormatter(int digits) {
        this.digits = digits;
    }

    @Override
    public final String format(int value) {
        // For example, 7 gives "07" when digits is 0 and "0007" when digits is 2. Longer numbers
        // are not cut, so 12345 stays "12345".
        switch (digits) {
            case 0: {
                return String.format(Locale.ENGLISH, "%02d", value);
            }
            case 1: {
                return String.format(Locale.ENGLISH, "%02d", value);
            } default: {
                return String.format(Locale.ENGLISH, "%04d", value);
            }
        }
    }
}
