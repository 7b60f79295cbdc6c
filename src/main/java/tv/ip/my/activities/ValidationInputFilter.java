/*
 * Accepts or rejects each inserted chunk of text against a character set chosen by the mode.
 * Returning null keeps the input as typed, and returning the empty string drops the whole chunk,
 * as the InputFilter contract defines.
 */
package tv.ip.my.activities;

import android.text.InputFilter;
import android.text.Spanned;

public final class ValidationInputFilter
        implements InputFilter {
    /**
     * 0 and 1 allow letters, digits and underscore with no leading digit; 2 allows letters,
     * digits, underscore, hyphen, dot and colon; 3 allows letters, digits and the listed symbols;
     * any other value allows digits only.
     */
    public final int mode;

    public ValidationInputFilter(int mode) {
        this.mode = mode;
    }

    // Rejects the whole inserted text as soon as one character is not allowed for this mode.
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        switch (this.mode) {
            default: {
                // Example: pasting 12a stops at a and returns "", so none of the three characters
                // is inserted.
                while (start < end) {
                    if (Character.isDigit(source.charAt(start))) {
                        ++start;
                        continue;
                    }
                    return "";
                }
                break;
            }
            case 3: {
                while (start < end) {
                    char c = source.charAt(start);
                    if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '[' || c == ']' || c == '\\' || c == '^' || c == '{' || c == '}' || c == '|' || c == '`' || c == '<' || c == '>') {
                        ++start;
                        continue;
                    }
                    return "";
                }
                break;
            }
            case 2: {
                while (start < end) {
                    char c = source.charAt(start);
                    if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':') {
                        ++start;
                        continue;
                    }
                    return "";
                }
                break;
            }
            case 0: {
                while (start < end) {
                    char c = source.charAt(start);
                    // The first clause applies only to the source's first character when inserting
                    // at position 0: typing 1 into an empty field is rejected, while 1 after a is
                    // kept. The second clause rejects any character other than a letter, digit or
                    // underscore anywhere in the chunk.
                    if (dstart == 0 && start == 0 && !Character.isLetter(c) && c != '_' || !Character.isLetterOrDigit(c) && c != '_') {
                        return "";
                    }
                    ++start;
                }
                break;
            }
            case 1: {
                while (start < end) {
                    char c = source.charAt(start);
                    // Mode 1 applies the same rule as mode 0.
                    if (dstart == 0 && start == 0 && !Character.isLetter(c) && c != '_' || !Character.isLetterOrDigit(c) && c != '_') {
                        return "";
                    }
                    ++start;
                }
                break;
            }
        }
        // Reached when every character passed, so the source is kept unchanged.
        return null;
    }
}
