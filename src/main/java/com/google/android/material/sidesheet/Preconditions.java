package com.google.android.material.sidesheet;

/**
 * Null checks of Kotlin parameters, with the parameter's name first.
 */
public final class Preconditions {
    private Preconditions() {
    }

    /** Throws NullPointerException naming the parameter when value is null. */
    public static void checkNotNull(String name, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(value, name);
    }
}
