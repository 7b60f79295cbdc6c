package com.google.android.material.textfield;

import android.app.Activity;
import android.view.View;

import tv.ip.my.activities.BoxMultiRealmRegistrationActivity;
import tv.ip.my.util.Action;
import tv.ip.my.activities.UserFilterState;

/**
 * Click listener that picks its action by its kind, on its target. Kinds without a
 * case here (6: the hidden more button of a private chat; 10: a card that is not ready) show no
 * action on a click.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public IndexedClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 3:
                // The change-realm button goes back to the realm selection.
                ((BoxMultiRealmRegistrationActivity) this.target).goToRealmSelect(view);
                return;
            case 9: {
                // A ready card of the room features runs its action.
                UserFilterState card = (UserFilterState) this.target;
                if (card.action != null) {
                    card.action.onResult(card);
                }
                return;
            }
            case 4:
            case 5:
                // Close buttons of the web view and the missing-platform screens.
                ((Activity) this.target).finish();
                return;
            case 7:
                // The toolbar's up arrow.
                ((Activity) this.target).onBackPressed();
                return;
            case 11:
                // A tab of the navigation bar runs its task.
                ((Action) this.target).execute();
                return;
            default:
                return;
        }
    }
}
