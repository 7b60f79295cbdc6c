/*
 * Pairs a language code with the string resource of its display name; two entries are equal only
 * when both the code and the resource id match.
 */
package tv.ip.my.controller;

import java.util.Objects;

public final class DjinniLanguage {

    public final String code;
    public final int nameResId;

    public DjinniLanguage(String code, int nameResId) {

        this.code = code;
        this.nameResId = nameResId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DjinniLanguage)) return false;
        DjinniLanguage that = (DjinniLanguage) o;
        return Objects.equals(this.code, that.code) && this.nameResId == that.nameResId;
    }

    @Override
    public final int hashCode() {
        // code.hashCode() requires a non-null code, while equals accepts null through
        // Objects.equals.
        int result = code.hashCode();
        result = 31 * result + nameResId;
        return result;
    }

    @Override
    public final String toString() {
        return "DjinniLanguage(code=" + code + ", name=" + nameResId + ")";
    }
}
