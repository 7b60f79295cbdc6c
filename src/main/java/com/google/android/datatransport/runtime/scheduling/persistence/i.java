package com.google.android.datatransport.runtime.scheduling.persistence;

import tv.ip.my.activities.TokenCallback;
import tv.ip.my.activities.UserFilterState;

/**
 * Action of a room feature card whose url holds placeholders: a is the screen, b the card, c its
 * type and d the placeholders. The calls show no handling of a tap for such cards, so a tap
 * changes nothing here.
 */
public final class i implements TokenCallback {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public i(Object activity, Object card, Object type, Object placeholders) {
        this.a = activity;
        this.b = card;
        this.c = type;
        this.d = placeholders;
    }

    @Override
    public final void onResult(UserFilterState item) {
    }
}
