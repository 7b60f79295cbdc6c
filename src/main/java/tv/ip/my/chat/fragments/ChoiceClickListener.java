/*
 * Click listener for a row of a MultiViewAdapter whose fragment must be an AudienceListFragment,
 * otherwise the cast throws. It forwards the row position to AudienceListFragment.onItemClicked.
 * Modes 0 and 1 pass false then true as the two flags, while mode 2 and every other mode pass true
 * then false.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import tv.ip.my.activities.MultiViewAdapter;

public final class ChoiceClickListener implements View.OnClickListener {
    public final int mode;
    public final MultiViewAdapter adapter;
    public final int position;

    public ChoiceClickListener(MultiViewAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0:
                AudienceListFragment.onItemClicked((AudienceListFragment) adapter.fragment, position, false, true);
                break;
            case 1:
                AudienceListFragment.onItemClicked((AudienceListFragment) adapter.fragment, position, false, true);
                break;
            case 2:
                AudienceListFragment.onItemClicked((AudienceListFragment) adapter.fragment, position, true, false);
                break;
            default:
                AudienceListFragment.onItemClicked((AudienceListFragment) adapter.fragment, position, true, false);
                break;
        }
    }
}
