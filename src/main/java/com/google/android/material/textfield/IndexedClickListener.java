package com.google.android.material.textfield;

/**
 * The toolbar up-arrow listener of ReportActivity: kind 7 of {@link b_2}.
 */
public final class IndexedClickListener extends b_2 {
    public IndexedClickListener(int kind, Object target) {
        super(kind, target);
    }
}
