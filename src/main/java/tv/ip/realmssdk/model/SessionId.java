/*
 * Wraps a session id string in a value type laid out like a Kotlin inline class. Static *_impl
 * helpers work on the raw String, and each instance method delegates to one of them with the
 * stored value. box_impl wraps a raw string, unbox_impl and getValue return it, and
 * constructor_impl passes it through unchanged.
 */
package tv.ip.realmssdk.model;

import kotlin.jvm.internal.Intrinsics;

import app.analytics.data.BuilderAppender;

public final class SessionId {
    private final String value;

    public SessionId(String value) {
        this.value = value;
    }

    public static final SessionId box_impl(String value) {
        return new SessionId(value);
    }

    public static String constructor_impl(String value) {
        return value;
    }

    /**
     * Equal only to another SessionId whose value matches under Intrinsics.areEqual, which treats
     * two nulls as equal. A plain String with the same text is not equal.
     */
    public static boolean equals_impl(String value, Object other) {
        if (!(other instanceof SessionId)) {
            return false;
        }
        if (!Intrinsics.areEqual(value, ((SessionId) other).unbox_impl())) {
            return false;
        }
        return true;
    }

    /**
     * Compares two raw values without boxing either one; two nulls count as equal.
     */
    public static final boolean equals_impl0(String first, String second) {
        return Intrinsics.areEqual(first, second);
    }

    /**
     * Calls value.hashCode() directly, so a null value throws NullPointerException here, even
     * though equality accepts null.
     */
    public static int hashCode_impl(String value) {
        return value.hashCode();
    }

    public static String toString_impl(String value) {
        return BuilderAppender.concat("SessionId(value=", value, ")");
    }

    @Override
    public boolean equals(Object other) {
        return equals_impl(this.value, other);
    }

    public final String getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        return hashCode_impl(this.value);
    }

    @Override
    public String toString() {
        return toString_impl(this.value);
    }

    public final String unbox_impl() {
        return this.value;
    }
}
