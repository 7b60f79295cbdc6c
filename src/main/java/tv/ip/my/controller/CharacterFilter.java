package tv.ip.my.controller;

import android.text.InputFilter;
import android.text.Spanned;

public final class CharacterFilter implements InputFilter {

    public final int mode;

    public CharacterFilter(int type) {
        this.mode = type;
    }

    /**
     * Returning null keeps the input. Returning "" rejects the whole inserted range if any
     * character fails. Mode 0 allows letters, digits and _ - . : while other modes allow digits
     * only. For example, "ab:1" passes mode 0, and "1a" is rejected in mode 1.
     */
    @Override
    public final CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        switch(this.mode) {
            case 0:
                while (i < i2) {
                    char charAt = charSequence.charAt(i);
                    if (Character.isLetterOrDigit(charAt) || charAt == '_' || charAt == '-' || charAt == '.' || charAt == ':') {
                        i++;
                    } else {
                        return "";
                    }
                }
                return null;
            default:
                while (i < i2) {
                    if (Character.isDigit(charSequence.charAt(i))) {
                        i++;
                    } else {
                        return "";
                    }
                }
                return null;
        }
    }
}
