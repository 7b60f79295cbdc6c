/*
 * Android input filter that limits typed or pasted text: mode 0 allows letters, digits,
 * underscore, hyphen, period and colon, and any other mode allows digits only.
 */
package tv.ip.my.controller;

import android.text.InputFilter;
import android.text.Spanned;

public final class CharacterFilter implements InputFilter {

    public final int mode;

    public CharacterFilter(int type) {
        this.mode = type;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null accepts the insertion as it is, and returning "" drops the whole inserted
        // range, so pasting "ab c" in mode 0 inserts nothing. An empty insertion, where start
        // equals end, is always accepted.
        switch(this.mode) {
            case 0:
                while (start < end) {
                    char c = source.charAt(start);
                    if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':') {
                        start++;
                    } else {
                        return "";
                    }
                }
                return null;
            default:
                while (start < end) {
                    if (Character.isDigit(source.charAt(start))) {
                        start++;
                    } else {
                        return "";
                    }
                }
                return null;
        }
    }
}
