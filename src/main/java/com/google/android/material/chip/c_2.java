package com.google.android.material.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a round image view: the oval of its bounds, so its shadow and clip are round.
 */
public final class c_2 extends ViewOutlineProvider {
    public final View a;

    public c_2(View view) {
        this.a = view;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
