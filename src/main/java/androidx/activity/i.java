package androidx.activity;

import androidx.lifecycle.ViewModelStore;

/**
 * Plain holder of a value a and a ViewModelStore b; both fields are public.
 */
public final class i {
    public Object a;
    public ViewModelStore b;
}
