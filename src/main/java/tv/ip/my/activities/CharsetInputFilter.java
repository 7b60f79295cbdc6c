/*
 * Restricts what the user can type into a text field to one of three character sets chosen by
 * mode. Android calls filter with the span being inserted, and the filter checks each inserted
 * character: any rejected character makes it return an empty string, which drops the whole
 * insertion. Returning null keeps the text as typed. Any mode other than 1 or 2 uses the mode 0
 * rule.
 */
package tv.ip.my.activities;

import android.text.InputFilter;
import android.text.Spanned;

public final class CharsetInputFilter implements InputFilter {

    public final int mode;

    public CharsetInputFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        switch (mode) {
            case 0: // alphanumeric, underscore, leading letter or underscore
            default:
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    // The leading-character test applies only when inserting at the very start of
                    // the field with the loop at index 0, so typing "9" into an empty field is
                    // rejected while "_a" or "a9" is accepted.
                    if ((dstart == 0 && i == 0 && !Character.isLetter(currentChar) && currentChar != '_')
                            || (!Character.isLetterOrDigit(currentChar) && currentChar != '_')) {
                        return "";
                    }
                }
                break;

            case 1: // alphanumeric + specific symbols
                // Besides letters and digits, only these characters pass, so "nick[1]" is accepted
                // and "nick 1" is dropped because of the space.
                String allowedSymbols = "_-[]\\^{}|`<>";
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (!Character.isLetterOrDigit(currentChar) && allowedSymbols.indexOf(currentChar) == -1) {
                        return "";
                    }
                }
                break;

            case 2: // alphanumeric + underscores, dashes, dots, colons
                for (int i = start; i < end; i++) {
                    char currentChar = source.charAt(i);
                    if (!Character.isLetterOrDigit(currentChar) && currentChar != '_' && currentChar != '-' && currentChar != '.' && currentChar != ':') {
                        return "";
                    }
                }
                break;
        }
        return null; // Accept the input
    }
}
