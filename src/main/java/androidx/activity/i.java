package androidx.activity;

import androidx.lifecycle.a1;

/**
 * Plain holder of a value a and an a1 b; both fields are public.
 */
public final class i {
    public Object a;
    public a1 b;
}
