package com.google.android.datatransport.runtime.scheduling.persistence;

import tv.ip.my.activities.TokenCallback;
import tv.ip.my.activities.UserFilterState;

/**
 * Action of a room feature card whose url holds placeholders: activity is the screen, then the
 * card, its type and the placeholders. The calls show no handling of a tap for such cards, so a tap
 * changes nothing here.
 */
public final class FeatureCardCallback implements TokenCallback {
    public final Object activity;
    public final Object card;
    public final Object type;
    public final Object placeholders;

    public FeatureCardCallback(Object activity, Object card, Object type, Object placeholders) {
        this.activity = activity;
        this.card = card;
        this.type = type;
        this.placeholders = placeholders;
    }

    @Override
    public final void onResult(UserFilterState item) {
    }
}
