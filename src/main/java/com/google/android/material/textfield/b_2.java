package com.google.android.material.textfield;

import android.app.Activity;
import android.view.View;

import tv.ip.my.activities.BoxMultiRealmRegistrationActivity;
import tv.ip.my.util.Action;
import tv.ip.my.activities.UserFilterState;

/**
 * Click listener that picks its action by the kind in a, on the target in b. Kinds without a
 * case here (6: the hidden more button of a private chat; 10: a card that is not ready) show no
 * action on a click.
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
            case 3:
                // The change-realm button goes back to the realm selection.
                ((BoxMultiRealmRegistrationActivity) this.b).goToRealmSelect(view);
                return;
            case 9: {
                // A ready card of the room features runs its action.
                UserFilterState card = (UserFilterState) this.b;
                if (card.action != null) {
                    card.action.onResult(card);
                }
                return;
            }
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
                ((Action) this.b).execute();
                return;
            default:
                return;
        }
    }
}
