package com.google.android.material.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline of a round image view: the oval of its bounds, so its shadow and clip are round.
 */
public final class OvalOutlineProvider extends ViewOutlineProvider {
    public final View view;

    public OvalOutlineProvider(View view) {
        this.view = view;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
