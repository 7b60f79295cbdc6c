/*
 * Wraps a session key string as a value type laid out like a Kotlin inline class. The static
 * *_impl helpers operate on the raw String, and equals, hashCode and toString delegate to them
 * with the stored value. box_impl and unbox_impl convert between the raw string and the wrapper,
 * and constructor_impl returns its argument unchanged.
 */
package tv.ip.realmssdk.model;

import kotlin.jvm.internal.Intrinsics;

import app.analytics.data.BuilderAppender;

public final class SessionKey {
    private final String value;

    public SessionKey(String value) {
        this.value = value;
    }

    public static final SessionKey box_impl(String value) {
        return new SessionKey(value);
    }

    public static String constructor_impl(String value) {
        return value;
    }

    /**
     * Only another SessionKey with an equal value matches, by Intrinsics.areEqual, where null
     * equals null. A String with the same characters is never equal.
     */
    public static boolean equals_impl(String value, Object other) {
        if (!(other instanceof SessionKey)) {
            return false;
        }
        if (!Intrinsics.areEqual(value, ((SessionKey) other).unbox_impl())) {
            return false;
        }
        return true;
    }

    /**
     * Compares unboxed values directly, so no wrapper is allocated, and both null is equal.
     */
    public static final boolean equals_impl0(String first, String second) {
        return Intrinsics.areEqual(first, second);
    }

    /**
     * Uses value.hashCode(), which throws NullPointerException when the value is null, although
     * equals_impl handles null.
     */
    public static int hashCode_impl(String value) {
        return value.hashCode();
    }

    public static String toString_impl(String value) {
        return BuilderAppender.concat("SessionKey(value=", value, ")");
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
