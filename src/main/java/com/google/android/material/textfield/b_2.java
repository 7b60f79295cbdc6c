package com.google.android.material.textfield;

import android.app.Activity;
import android.view.View;

import tv.ip.my.util.Task2;

/**
 * Click listener that picks its action by the kind in a, on the target in b. Kinds without a
 * case here (3, 6, 9, 10) do nothing on a click.
 */
public class b_2 implements View.OnClickListener {
    public final int a;
    public final Object b;

    public b_2(int kind, Object target) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.a) {
            case 4:
            case 5:
                // Close buttons of the web view and the missing-platform screens.
                ((Activity) this.b).finish();
                return;
            case 7:
                // The toolbar's up arrow.
                ((Activity) this.b).onBackPressed();
                return;
            case 11:
                // A tab of the navigation bar runs its task.
                ((Task2) this.b).execute();
                return;
            default:
                return;
        }
    }
}
